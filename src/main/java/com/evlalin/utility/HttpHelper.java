/*
 * Blocking HTTP helpers built on the Apache HttpClient: a multipart upload, a GET and a form POST
 * that return the response body stream, and fetchText, which picks GET or POST and reads the body
 * into a string. Each call creates its own DefaultHttpClient. The only state shared between calls
 * is the static cookie list: the GET and POST paths copy it into a new cookie store before sending
 * and may replace it from the client's store afterwards. Failures are printed and reported as
 * null, or as an empty string from fetchText.
 */
package com.evlalin.utility;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;

public class HttpHelper {
    /**
     * Cookies captured after the last refreshing cookie-enabled request. The list is null until
     * the first such request completes, and it is replaced as a whole, never merged.
     */
    private static List<Cookie> cookies;

    /**
     * Sends the map entries as UTF-8 text parts plus the image as a file part named fileName, and
     * returns the body stream only on status 200. On any other status the body is read, logged as
     * an error and closed, and null is returned; any exception also yields null. Cookies are
     * neither sent nor stored here.
     */
    public static InputStream postMultipart(String apiUrl, Map<String, String> map, InputStream image, String fileName, String suffix, Context context) {
        HttpClient httpclient = new DefaultHttpClient();
        BasicHttpContext localContext = new BasicHttpContext();
        HttpPost httppost = new HttpPost(apiUrl);
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            if (map != null) {
                // Entries are first copied into name/value pairs, then each becomes a text part,
                // in the map's iteration order.
                ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    parameters.add(new BasicNameValuePair(key, value));

                }
                for (int index = 0; index < parameters.size(); index++) {
                    reqEntity.addPart(parameters.get(index).getName(), new StringBody(parameters.get(index).getValue(), Charset.forName("UTF-8")));
                }
            }
            // The image is copied to a cache temp file because FileBody needs a File, and deleted
            // once sent. If the copy throws, the file part is left out and the request still goes
            // out.
            File f = null;
            try {

                // The suffix becomes the temp file's extension (a null suffix gives ".tmp"), and
                // the file is placed in the app's cache directory.
                f = File.createTempFile("tempfile", suffix, context.getCacheDir());

                OutputStream os = new FileOutputStream(f);

                byte[] buffer = new byte[1024];

                int readBytes = 0;

                // Copies the image in 1024-byte chunks until read returns -1. The image stream is
                // not closed here, so the caller still owns it.
                while ((readBytes = image.read(buffer)) != -1) {
                    os.write(buffer, 0, readBytes);

                }

                // Closing first flushes every byte to the file before FileBody reads it during
                // execute.
                os.close();
                FileBody bin = new FileBody(f);
                reqEntity.addPart(fileName, bin);

            } catch (Exception e) {

            }

            httppost.setEntity(reqEntity);


            HttpResponse response = httpclient.execute(httppost, localContext);
            // The entity has been fully written by the time execute returns, so the file can go;
            // the content returned below comes from the response, not from the file.
            if (f != null) f.delete();
            if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
                return response.getEntity().getContent();
            } else {
                // The error body is read line by line with the platform default charset and logged
                // under the tag "Error".
                InputStream inputStream = response.getEntity().getContent();
                if (inputStream != null) {
                    java.io.Reader reader = new InputStreamReader(inputStream);
                    BufferedReader br = new BufferedReader(reader);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        sb.append('\n');

                    }

                    String result = sb.toString();

                    Log.e("Error", result);

                    try {

                        reader.close();

                    } catch (IOException io) {
                        io.printStackTrace();
                    }


                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * GETs apiUrl with params appended as a query string and returns the raw body stream whatever
     * the status; the caller must close it. With enableCookies, the stored cookies are sent, and
     * they are replaced from the client's store after the response when refreshCookies is set or
     * none were stored.
     */
    public static InputStream fetchStream(String apiUrl, Map<String, String> params, boolean enableCookies, boolean refreshCookies, String language) {
        HttpClient client = new DefaultHttpClient();
        apiUrl = buildUrl(apiUrl, params);
        HttpGet method = new HttpGet(apiUrl);
        // Accept-Language is always set, taken from language or from the default locale.
        method.setHeader("Accept-Language", resolveLanguage(language));
        // A new store is filled on every request because each call builds its own client.
        if (enableCookies && cookies != null && !cookies.isEmpty()) {
            CookieStore cookieStore = new BasicCookieStore();
            for (Cookie c : cookies


                    ) {
                cookieStore.addCookie(c);
            }
            ((AbstractHttpClient) client).setCookieStore(cookieStore);
        }
        try {
            HttpResponse response = client.execute(method);
            // The client's store now holds the cookies that were sent plus any the response set.
            // Example: with two stored cookies and refreshCookies false, the list stays at two
            // even if the server sets a third.
            if (enableCookies && (refreshCookies || cookies == null || cookies.isEmpty())) {
                cookies = ((AbstractHttpClient) client).getCookieStore().getCookies();
            }
            return response.getEntity().getContent();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to the default locale's language code for null, empty or whitespace-only input.
     * For example, "  " on an English locale gives "en", while "fr-CA" passes through unchanged.
     */
    private static String resolveLanguage(String language) {
        if (!StringUtils.isNotBlank(language)) {
            Locale locale = Locale.getDefault();
            return locale.getLanguage();
        }
        return language;
    }

    /**
     * Appends params as a UTF-8 form-encoded query, joined with & in the map's iteration order,
     * and adds '?' unless the URL already ends with one. Example: "/list" with {q="a b"} gives
     * "/list?q=a+b". An empty map leaves just "/list?", and null params return the URL unchanged.
     */
    protected static String buildUrl(String apiUrl, Map<String, String> params) {
        if (params != null) {
            if (!apiUrl.endsWith("?")) {
                apiUrl += "?";
            }
            List<NameValuePair> nvps = new LinkedList<NameValuePair>();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();


                nvps.add(new BasicNameValuePair(key, value));

            }
            String paramString = URLEncodedUtils.format(nvps, "utf-8");
            apiUrl += paramString;
        }
        return apiUrl;
    }

    /**
     * Overload without a language, so Accept-Language falls back to the default locale.
     */
    public static String fetchText(String apiUrl, Map<String, String> params, boolean enableCookies, boolean refreshCookies, boolean isGet) {
       return  HttpHelper.fetchText(apiUrl, params, enableCookies, refreshCookies, isGet, null);
    }

    /**
     * Fetches by GET or form POST and reads the whole body as text with the platform default
     * charset, ending each line with '\n'; for example, the body "a\r\nb" becomes "a\nb\n". The
     * body is returned whatever the HTTP status, and "" comes back when no stream arrived or
     * reading failed.
     */
    public static String fetchText(String apiUrl, Map<String, String> params, boolean enableCookies, boolean refreshCookies, boolean isGet, String language) {
        String returnString = "";
        InputStream in = null;

        if (isGet) {
            in = fetchStream(apiUrl, params, enableCookies, refreshCookies, language);

        } else {
            in = postStream(apiUrl, params, enableCookies, refreshCookies, language);


        }

        if (in != null) {
            InputStreamReader isr = new InputStreamReader(in);

            try {
                BufferedReader br = new BufferedReader(isr);

                StringBuilder sb = new StringBuilder();

                String line;

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append('\n');

                }
                // Closing the reader also closes the response stream underneath it.
                br.close();
                String result = sb.toString();
                DebugLog.debug("urldebug", "Downloaded " + apiUrl + " succesfully");
                returnString = result;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return returnString;
    }

    /**
     * Uses the same cookie and language handling as fetchStream, but params go into a UTF-8
     * application/x-www-form-urlencoded body; null params send a POST with no body. Returns the
     * body stream for any status, or null on any failure.
     */
    public static InputStream postStream(String apiUrl, Map<String, String> params, boolean enableCookies, boolean refreshCookies, String language) {
        HttpClient client = new DefaultHttpClient();

        HttpPost method = new HttpPost(apiUrl);
        method.setHeader("Accept-Language", resolveLanguage(language));
        if (enableCookies && cookies != null && !cookies.isEmpty()) {
            CookieStore cookieStore = new BasicCookieStore();
            for (Cookie c : cookies


                    ) {
                cookieStore.addCookie(c);
            }
            ((AbstractHttpClient) client).setCookieStore(cookieStore);
        }
        if (params != null) {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                nvps.add(new BasicNameValuePair(key, value));

            }
            try {
                HttpEntity e = new UrlEncodedFormEntity(nvps, "UTF-8");
                method.setEntity(e);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        try {
            HttpResponse response = client.execute(method);
            if (enableCookies && (refreshCookies || cookies == null || cookies.isEmpty())) {
                cookies = ((AbstractHttpClient) client).getCookieStore().getCookies();
            }
            return response.getEntity().getContent();
        } catch (ClientProtocolException e) {
            e.printStackTrace();


        } catch (IOException e) {
            e.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
