/*
 * Stand-in for the app's content CMS (content.cms-host.example), which cannot be reached here.
 * It is small, but it does the server's real work from the data file stubs/cms/vacatures.json
 * (override with -Dcms.data=...): the app config with the new-vacancy count and the sectors, the
 * filtered and paged vacancy list, both apply endpoints (every request is kept in
 * {@link CmsStub#received}) and the contacts' photos. Signatures (api_key, hash, ...) are not
 * checked. It listens on 127.0.0.1:80; a hosts entry maps the CMS host there.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class CmsStub {
    private static final int PAGE_SIZE = 20;
    private static final Pattern APPLY_PATH = Pattern.compile("/api/apply/lorsaza/[^/]+/(manual|linkedin)/");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create(); // keeps "share_url": null etc.

    /** One map per request that reached an apply endpoint, accepted or refused. */
    public static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    private static HttpServer server;
    private static ExecutorService executor;
    private static List<JsonObject> vacatures; // newest publish_start_date first
    private static Map<String, int[]> media;   // path -> width, height

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("cms.data", "stubs/cms/vacatures.json")), StandardCharsets.UTF_8)) {
            List<JsonObject> list = new ArrayList<>();
            Map<String, int[]> images = new HashMap<>();
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject vacature = element.getAsJsonObject();
                list.add(vacature);
                JsonObject contact = object(vacature, "contact");
                JsonObject photo = contact == null ? null : object(contact, "photo");
                for (String key : List.of("image", "thumbnail")) {
                    if (photo != null && text(photo, key) != null) {
                        images.put(URI.create(text(photo, key)).getPath(), new int[] {
                            Integer.parseInt(Objects.requireNonNullElse(text(photo, key + "_width"), "64")),
                            Integer.parseInt(Objects.requireNonNullElse(text(photo, key + "_height"), "64"))});
                    }
                }
            }
            list.sort(Comparator.comparing(CmsStub::publishStart).reversed());
            vacatures = list;
            media = images;
            HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            executor = Executors.newCachedThreadPool(runnable -> daemon(new Thread(runnable, "cms-stub")));
            created.setExecutor(executor);
            created.createContext("/", CmsStub::handle);
            // The dispatcher thread takes its daemon flag from the thread that starts the server.
            Thread starter = daemon(new Thread(created::start, "cms-stub-start"));
            starter.start();
            starter.join();
            server = created;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String route = path.endsWith("/") ? path : path + "/";
            Matcher apply = APPLY_PATH.matcher(route);
            if (media.containsKey(path)) {
                // Serves a flat single-colour PNG of the width and height given in the data file
                // (64 by 64 where those fields are missing), coloured from the path's hash,
                // instead of the contact's actual photo, and always as image/png.
                send(exchange, 200, "image/png", png(path, media.get(path)));
            } else if (route.equals("/api/app/lorsaza/")) {
                sendJson(exchange, 200, config(readParams(exchange)));
            } else if (route.equals("/api/get/lorsaza/vacatures/")) {
                sendJson(exchange, 200, vacatureList(readParams(exchange)));
            } else if (apply.matches()) {
                sendJson(exchange, 200, apply(path, route, apply.group(1), readParams(exchange)));
            } else {
                sendJson(exchange, 404, json("status", 404, "info", "Unknown path " + path));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, json("status", 500, "info", String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, Object> config(Map<String, String> params) {
        Instant lastUpdate = null;
        try {
            // A '+' sent unencoded in the offset arrives as a space.
            lastUpdate = OffsetDateTime.parse(params.get("last_update").trim().replace(' ', '+')).toInstant();
        } catch (RuntimeException e) {
            // missing or unreadable: nothing counts as new
        }
        int totalNew = 0;
        Map<Long, JsonElement> criteria = new TreeMap<>();
        for (JsonObject vacature : vacatures) {
            if (lastUpdate != null && publishStart(vacature).isAfter(lastUpdate)) {
                totalNew++;
            }
            for (JsonElement criterion : vacature.getAsJsonArray("match_criteria")) {
                criteria.putIfAbsent(criterion.getAsJsonObject().get("id").getAsLong(), criterion);
            }
        }
        return json("app", json("total_new", totalNew, "match_criteria", criteria.values()));
    }

    private static Map<String, Object> vacatureList(Map<String, String> params) {
        String location = blankToNull(params.get("location"));
        String sector = blankToNull(params.get("sector"));
        String search = blankToNull(params.get("search"));
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject vacature : vacatures) {
            JsonObject place = object(vacature, "location");
            boolean sectorMatch = sector == null;
            for (JsonElement criterion : vacature.getAsJsonArray("match_criteria")) {
                sectorMatch = sectorMatch || sector.equalsIgnoreCase(text(criterion.getAsJsonObject(), "value"));
            }
            if ((location == null || place != null && location.equalsIgnoreCase(text(place, "city"))) && sectorMatch
                    && (search == null || contains(text(vacature, "title"), search) || contains(text(vacature, "description"), search))) {
                matches.add(vacature);
            }
        }
        String pageParam = params.getOrDefault("page", "0").trim();
        long page = pageParam.matches("\\d{1,9}") ? Long.parseLong(pageParam) : 0;
        // Page n holds every match up to the end of page n; past the last match it is empty.
        return json("items", page * PAGE_SIZE < matches.size() ? matches.subList(0, (int) Math.min((page + 1) * PAGE_SIZE, matches.size())) : List.of());
    }

    private static Map<String, Object> apply(String path, String route, String kind, Map<String, String> params) {
        Map<String, String> record = new LinkedHashMap<>(params);
        record.put("path", path);
        received.add(record);
        boolean known = false;
        for (JsonObject vacature : vacatures) {
            String url = text(vacature, "apply_" + kind + "_url");
            known |= url != null && (URI.create(url).getPath() + "/").replaceAll("/+$", "/").equals(route);
        }
        boolean complete = kind.equals("manual")
                ? blankToNull(params.get("first_name")) != null && blankToNull(params.get("email")) != null
                : isJsonObject(params.get("data"));
        return json("success", known && complete);
    }

    /** Query string plus the form-urlencoded or multipart body; file parts also give name.filename. */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String mime = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (mime.startsWith("application/x-www-form-urlencoded")) {
            String charset = headerParam(type, "charset");
            parseForm(body, charset != null && Charset.isSupported(charset) ? Charset.forName(charset) : StandardCharsets.UTF_8, params);
        } else if (mime.startsWith("multipart/form-data") && headerParam(type, "boundary") != null) {
            String[] parts = body.split(Pattern.quote("--" + headerParam(type, "boundary")), -1);
            for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
                int split = parts[i].indexOf("\r\n\r\n");
                String disposition = split < 0 ? null : Arrays.stream(parts[i].substring(0, split).split("\r\n"))
                        .filter(line -> line.toLowerCase(Locale.ROOT).startsWith("content-disposition:"))
                        .findFirst().orElse(null);
                String name = disposition == null ? null : headerParam(disposition.substring(20), "name");
                if (name != null) {
                    String content = parts[i].substring(split + 4).replaceFirst("\r\n\\z", "");
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    String filename = headerParam(disposition.substring(20), "filename");
                    if (filename != null) {
                        params.put(name + ".filename", filename);
                    }
                }
            }
        }
        return params;
    }

    private static void parseForm(String form, Charset charset, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
    }

    /** A parameter of a header value such as {@code multipart/form-data; boundary=x} or {@code form-data; name="x"}. */
    private static String headerParam(String header, String name) {
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static boolean isJsonObject(String text) {
        // A plain JsonReader is strict, unlike JsonParser; null or empty text fails too.
        try (JsonReader reader = new JsonReader(new StringReader(text))) {
            return GSON.getAdapter(JsonElement.class).read(reader).isJsonObject() && reader.peek() == JsonToken.END_DOCUMENT;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static byte[] png(String path, int[] size) throws IOException {
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[size[0] * size[1]];
        Arrays.fill(pixels, path.hashCode() & 0xFFFFFF);
        image.setRGB(0, 0, size[0], size[1], pixels, 0, size[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Instant publishStart(JsonObject vacature) {
        return LocalDateTime.parse(text(vacature, "publish_start_date")).atZone(ZoneId.systemDefault()).toInstant();
    }

    private static JsonObject object(JsonObject parent, String key) {
        JsonElement value = parent.get(key);
        return value == null || !value.isJsonObject() ? null : value.getAsJsonObject();
    }

    private static String text(JsonObject parent, String key) {
        JsonElement value = parent.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static String blankToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value;
    }

    /** A JSON object with its keys in the order given. */
    private static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static Thread daemon(Thread thread) {
        thread.setDaemon(true);
        return thread;
    }

    /** Errors carry "status" and "info", the form the client looks for. */
    private static void sendJson(HttpExchange exchange, int status, Object answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
