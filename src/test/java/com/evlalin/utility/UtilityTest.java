/*
 * Robolectric tests for the utility package: a parcel round trip through subclass hooks, a set
 * type's add, merge and remove counts, URL building, and the HTTP helper and dialog helper. Before
 * each test a local server starts on a free port. It records every request as text, sets a cookie
 * on /login and answers 500 on /broken, so the tests can compare what was sent. The server stops
 * after each test.
 */
package com.evlalin.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Parcel;
import android.widget.TextView;

import com.google.android.gms.common.util.zza;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * A minimal subclass: the base writes and reads only through the two overridden hooks, which
     * must keep the same field order.
     */
    static class Named extends BaseParcelable {
        String name;
        int count;

        Named() {}

        /**
         * The fields come back only because the base constructor calls readFromParcel, as the
         * assertions below show.
         */
        Named(Parcel in) {
            super(in);
        }

        @Override
        protected void readFromParcel(Parcel src) {
            name = src.readString();
            count = src.readInt();
        }

        @Override
        protected void writeFields(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(count);
        }
    }

    @Test
    public void parcelableRoundTripGoesThroughTheSubclassFields() {
        Named named = new Named();
        named.name = "vacature";
        named.count = 3;
        Parcel parcel = Parcel.obtain();
        named.writeToParcel(parcel, 0);
        // Rewinds so the read starts at the first written value.
        parcel.setDataPosition(0);
        Named back = new Named(parcel);
        assertEquals("vacature", back.name);
        assertEquals(3, back.count);

        parcel.setDataPosition(0);
        // The base CREATOR builds a plain base instance, not the subclass, and newArray returns an
        // array of nulls.
        assertEquals(BaseParcelable.class, BaseParcelable.CREATOR.createFromParcel(parcel).getClass());
        assertArrayEquals(new BaseParcelable[2], BaseParcelable.CREATOR.newArray(2));
    }

    @Test
    public void arraySetKeepsEachElementOnceAndMergesAnotherSet() {
        zza<String> set = new zza<>(Arrays.asList("a", "b"));
        // An element that is already present is refused, and add reports false.
        assertFalse(set.add("a"));
        assertTrue(set.add("c"));
        assertTrue(set.contains("b"));

        zza<String> other = new zza<>(Arrays.asList("c", "d", "e"));
        assertTrue(set.addAll(other));
        // a, b, c merged with c, d, e gives five distinct elements; merging a and e then adds
        // nothing and returns false.
        assertEquals(5, set.size());
        assertFalse(set.addAll(new zza<>(Arrays.asList("a", "e"))));
        assertTrue(set.remove("a"));
        assertFalse(set.remove("a"));
        // Removing a leaves four, and a second remove of the same element returns false.
        assertEquals(4, set.size());
    }

    @Test
    public void buildUrlAppendsEncodedParameters() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "x y");
        // The space is form-encoded as a plus, a trailing question mark on the base is not
        // doubled, and null parameters leave the base unchanged.
        assertEquals("a/b?q=x+y", HttpHelper.buildUrl("a/b", params));
        assertEquals("a/b?q=x+y", HttpHelper.buildUrl("a/b?", params));
        assertEquals("a/b", HttpHelper.buildUrl("a/b", null));
    }

    private HttpServer server;
    /**
     * The server's handler thread writes here while the test thread reads, so a concurrent list is
     * used.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each request becomes one text entry of method, URI, language and cookie headers,
            // then the body.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " lang=" + exchange.getRequestHeaders().getFirst("Accept-Language")
                    + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie") + "\n" + body);
            if (exchange.getRequestURI().getPath().equals("/login")) {
                // Only /login sets a cookie; later requests show whether the helper sends it back.
                exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
            }
            byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
            // /broken answers 500 for the failure case in the multipart check.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/broken") ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void getFormPostMultipartAndCookies() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("page", "2");
        params.put("name", "Łukasz");
        // The expected result ends in a newline although the server sent none.
        assertEquals("ok\n", HttpHelper.fetchText(url("/list"), params, false, false, true, "nl"));
        // Non-ASCII is UTF-8 percent-encoded: Ł becomes %C5%81.
        assertEquals("GET /list?page=2&name=%C5%81ukasz lang=nl cookie=null\n", requests.get(0));

        assertEquals("ok\n", HttpHelper.fetchText(url("/login"), params, true, true, false));
        // With these flags the parameters go in a POST body instead of the query string.
        assertTrue(requests.get(1), requests.get(1).startsWith("POST /login lang=") && requests.get(1).endsWith("\npage=2&name=%C5%81ukasz"));
        HttpHelper.fetchText(url("/next"), null, true, false, true);
        // The cookie set by /login reaches this request, so cookies persist between calls.
        assertTrue(requests.get(2), requests.get(2).contains("cookie=session=abc"));

        String answer = new String(HttpHelper.postMultipart(url("/upload"), params,
                new ByteArrayInputStream("cv".getBytes(StandardCharsets.UTF_8)), "cv", ".pdf", RuntimeEnvironment.getApplication()).readAllBytes());
        assertEquals("ok", answer);
        String upload = requests.get(3);
        // Each field is its own part; the file part is named like a temporary file that ends in
        // the given suffix.
        assertTrue(upload, upload.contains("name=\"page\"") && upload.contains("\r\n\r\nŁukasz\r\n") && upload.contains("name=\"cv\"; filename=\"tempfile") && upload.contains(".pdf\""));
        // A 500 answer makes postMultipart return null instead of a stream.
        assertNull(HttpHelper.postMultipart(url("/broken"), null, null, "cv", null, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void dialogShowsTextAndConfirmsOnTap() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        boolean[] confirmed = {false};
        // The lambda is the confirm callback; a one-element array lets it record the tap.
        Dialog dialog = DialogHelper.showDialog(() -> confirmed[0] = true, activity, "Titel", "Bericht", false);
        assertTrue(dialog.isShowing());
        assertEquals("Titel", ((TextView) dialog.findViewById(ViewIds.txtTitle)).getText().toString());
        assertEquals("Bericht", ((TextView) dialog.findViewById(ViewIds.txtMessage)).getText().toString());
        // Tapping the dialog's root view confirms and dismisses it.
        dialog.findViewById(ViewIds.rlDialogMain).performClick();
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());
    }
}
