/*
 * A plain stand-in for LinkedIn's OAuth sign-in and profile service, for linkedin-j, on loopback
 * (127.0.0.1:8095; the LinkedInApiUrls.properties in stubs/linkedin-j point linkedin-j here).
 * OAuth 1.0a request token, authorize redirect with verifier, access token, and the current
 * user's profile from stubs/linkedin/person.xml (-Dlinkedin.person overrides). No signature checks.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class LinkedInStub {

    public static final int PORT = 8095;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Request token to {callback, verifier}; the verifier is null until the authorize page ran. */
    private static final Map<String, String[]> REQUEST_TOKENS = new ConcurrentHashMap<>();

    private static HttpServer server;
    private static ExecutorService executor;

    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("LinkedIn stub cannot bind port " + PORT, e);
        }
        server.createContext("/uas/oauth/requestToken", LinkedInStub::requestToken);
        server.createContext("/uas/oauth/authorize", LinkedInStub::authorize);
        server.createContext("/uas/oauth/accessToken", LinkedInStub::accessToken);
        server.createContext("/v1/people/~", LinkedInStub::profile);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "linkedin-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        // HttpServer's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
        REQUEST_TOKENS.clear();
    }

    private static void requestToken(HttpExchange ex) throws IOException {
        String token = random();
        // A request without oauth_callback still gets a token here, stored with a null callback
        // that authorize then refuses with 400, whereas OAuth 1.0a requires the callback on this
        // request.
        REQUEST_TOKENS.put(token, new String[] {oauthParams(ex).get("oauth_callback"), null});
        send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + random()
                + "&oauth_callback_confirmed=true");
    }

    private static void authorize(HttpExchange ex) throws IOException {
        String token = parse(ex.getRequestURI().getRawQuery(), "&").get("oauth_token");
        String[] entry = token == null ? null : REQUEST_TOKENS.get(token);
        if (entry == null || entry[0] == null) {
            send(ex, 400, "text/plain", "unknown oauth_token");
            return;
        }
        // Redirects at once with a verifier, whereas LinkedIn's authorize page first has the
        // member sign in and grant access, and OAuth 1.0a's "oob" callback shows the verifier
        // instead of redirecting, while here it is used as a URL.
        String verifier = random();
        REQUEST_TOKENS.put(token, new String[] {entry[0], verifier});
        ex.getResponseHeaders().set("Location", entry[0] + (entry[0].contains("?") ? "&" : "?")
                + "oauth_token=" + token + "&oauth_verifier=" + verifier);
        send(ex, 302, "text/plain", "");
    }

    private static void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> p = oauthParams(ex);
        String token = p.get("oauth_token");
        String[] entry = token == null ? null : REQUEST_TOKENS.get(token);
        if (entry == null || entry[1] == null || !entry[1].equals(p.get("oauth_verifier"))) {
            send(ex, 401, "text/plain", "oauth_problem=permission_denied");
            return;
        }
        REQUEST_TOKENS.remove(token);
        send(ex, 200, "text/plain", "oauth_token=" + random() + "&oauth_token_secret=" + random());
    }

    /** Any signed request gets the profile, so tokens stored by an earlier run keep working. */
    private static void profile(HttpExchange ex) throws IOException {
        if (oauthParams(ex).get("oauth_token") == null) {
            send(ex, 401, "text/xml", "<error><status>401</status><error-code>0</error-code>"
                    + "<message>Missing OAuth access token</message></error>");
            return;
        }
        Path file = Path.of(System.getProperty("linkedin.person", "stubs/linkedin/person.xml"));
        send(ex, 200, "text/xml", Files.readString(file, UTF_8));
    }

    /** OAuth parameters from the query, a form body and the Authorization header (signpost's way). */
    private static Map<String, String> oauthParams(HttpExchange ex) throws IOException {
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery(), "&");
        p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), "&"));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "OAuth ", 0, 6)) {
            p.putAll(parse(auth.substring(6), ","));
        }
        return p;
    }

    private static Map<String, String> parse(String text, String separator) {
        Map<String, String> p = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split(separator)) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2) {
                String value = kv[1].replaceAll("^\"|\"$", "");
                p.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(value, UTF_8));
            }
        }
        return p;
    }

    private static String random() {
        return new BigInteger(96, RANDOM).toString(36);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
