// Stand-in for the app's own backend, which cannot be had. A small HTTP server on the loopback
// address that serves knapps, single knapps, quizzes and per-user bookmarks from the data files
// backend/knapps.json and backend/quizzes.json on the classpath (stubs/backend/ in the source
// tree). Only JDK classes and Gson, so it also runs on its own: java backend.StubBackend [port].
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The API, relative to the base URL http://{loopback}:{port}/:
 * <ul>
 * <li>GET knapps?skip=N&amp;limit=M[&amp;topic=T][&amp;tag=G]: knapps newest first (by createdDate);
 * topic matches the category or the subCategory, tag one of the comma-separated tags, both
 * ignoring case; skip and limit page the filtered list (limit defaults to 25).</li>
 * <li>GET knapps/{articleId}: an array holding that one knapp, or 404.</li>
 * <li>GET quizzes?skip=N&amp;limit=M[&amp;last_sync_date=MILLIS]: quizzes newest first (by
 * createdDate); with last_sync_date only those whose modifiedDate is after it (limit defaults to
 * 10).</li>
 * <li>GET bookmarks/{uid}: that user's bookmarks, [{"articleId", "folder"}], empty for a new
 * user. POST bookmarks/{uid} with such an array adds the entries whose articleId the user does
 * not have yet, and answers the user's whole list.</li>
 * </ul>
 * Bookmarks live in memory for as long as the server runs. A bad parameter or body gives 400, an
 * unknown path 404, another method 405.
 */
public class StubBackend {

    public static final int DEFAULT_PORT = 8089;
    private static final int DEFAULT_KNAPP_LIMIT = 25;
    private static final int DEFAULT_QUIZ_LIMIT = 10;

    private static StubBackend running;

    private final HttpServer server;
    private final List<JsonObject> knapps;
    private final List<JsonObject> quizzes;
    /**
     * uid -> (articleId -> bookmark), in the order they were added.
     */
    private final Map<String, LinkedHashMap<String, JsonObject>> bookmarks = new HashMap<>();

    private StubBackend(int port) throws IOException {
        knapps = newestFirst(readArray("/backend/knapps.json"));
        quizzes = newestFirst(readArray("/backend/quizzes.json"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stub-backend");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", new Router());
        server.start();
    }

    /**
     * Starts the server on the given port (0 picks a free one). Within one JVM a second call
     * returns the instance already running, whatever port it asks for.
     */
    public static synchronized StubBackend start(int port) {
        if (running == null) {
            try {
                running = new StubBackend(port);
            } catch (IOException e) {
                throw new UncheckedIOException("Unable to start the stub backend on port " + port, e);
            }
        }
        return running;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Ends with "/", like the app's backend_url setting.
     */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubBackend backend = start(port);
        System.out.println("Stub backend serving at " + backend.getBaseUrl());
        // The request threads are daemons, so this thread keeps the process alive.
        Thread.currentThread().join();
    }

    private class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                route(exchange);
            } catch (BadRequest e) {
                send(exchange, 400, error(e.getMessage()));
            } catch (RuntimeException e) {
                send(exchange, 500, error(String.valueOf(e)));
            } finally {
                exchange.close();
            }
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        if (parts.length == 1 && parts[0].equals("knapps")) {
            if (!method.equals("GET")) {
                send(exchange, 405, error("Use GET"));
                return;
            }
            send(exchange, 200, listKnapps(query));
        } else if (parts.length == 2 && parts[0].equals("knapps")) {
            if (!method.equals("GET")) {
                send(exchange, 405, error("Use GET"));
                return;
            }
            JsonObject knapp = findKnapp(parts[1]);
            if (knapp == null) {
                send(exchange, 404, error("No knapp " + parts[1]));
                return;
            }
            JsonArray one = new JsonArray();
            one.add(knapp);
            send(exchange, 200, one);
        } else if (parts.length == 1 && parts[0].equals("quizzes")) {
            if (!method.equals("GET")) {
                send(exchange, 405, error("Use GET"));
                return;
            }
            send(exchange, 200, listQuizzes(query));
        } else if (parts.length == 2 && parts[0].equals("bookmarks")) {
            String uid = parts[1];
            if (method.equals("GET")) {
                send(exchange, 200, bookmarksOf(uid));
            } else if (method.equals("POST")) {
                send(exchange, 200, addBookmarks(uid, readBody(exchange)));
            } else {
                send(exchange, 405, error("Use GET or POST"));
            }
        } else {
            send(exchange, 404, error("No such path"));
        }
    }

    private JsonArray listKnapps(Map<String, String> query) {
        String topic = query.get("topic");
        String tag = query.get("tag");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject knapp : knapps) {
            if (!isEmpty(topic) && !topic.equalsIgnoreCase(string(knapp, "category"))
                    && !topic.equalsIgnoreCase(string(knapp, "subCategory"))) {
                continue;
            }
            if (!isEmpty(tag) && !hasTag(knapp, tag)) {
                continue;
            }
            matching.add(knapp);
        }
        return page(matching, intParam(query, "skip", 0), intParam(query, "limit", DEFAULT_KNAPP_LIMIT));
    }

    private JsonObject findKnapp(String articleId) {
        for (JsonObject knapp : knapps) {
            if (articleId.equals(string(knapp, "_id"))) {
                return knapp;
            }
        }
        return null;
    }

    private JsonArray listQuizzes(Map<String, String> query) {
        long lastSync = longParam(query, "last_sync_date", Long.MIN_VALUE);
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject quiz : quizzes) {
            if (millis(quiz, "modifiedDate") > lastSync) {
                matching.add(quiz);
            }
        }
        return page(matching, intParam(query, "skip", 0), intParam(query, "limit", DEFAULT_QUIZ_LIMIT));
    }

    private JsonArray bookmarksOf(String uid) {
        synchronized (bookmarks) {
            JsonArray list = new JsonArray();
            LinkedHashMap<String, JsonObject> stored = bookmarks.get(uid);
            if (stored != null) {
                for (JsonObject bookmark : stored.values()) {
                    list.add(bookmark.deepCopy());
                }
            }
            return list;
        }
    }

    /**
     * The whole body is checked before anything is stored, so a bad entry adds nothing.
     */
    private JsonArray addBookmarks(String uid, String body) {
        JsonElement parsed;
        try {
            parsed = new JsonParser().parse(body);
        } catch (RuntimeException e) {
            throw new BadRequest("The body is not JSON");
        }
        if (!parsed.isJsonArray()) {
            throw new BadRequest("The body must be a JSON array");
        }
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement element : parsed.getAsJsonArray()) {
            if (!element.isJsonObject() || isEmpty(string(element.getAsJsonObject(), "articleId"))) {
                throw new BadRequest("Each bookmark needs an articleId");
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("articleId", string(element.getAsJsonObject(), "articleId"));
            String folder = string(element.getAsJsonObject(), "folder");
            if (folder != null) {
                entry.addProperty("folder", folder);
            }
            entries.add(entry);
        }
        synchronized (bookmarks) {
            LinkedHashMap<String, JsonObject> stored = bookmarks.get(uid);
            if (stored == null) {
                stored = new LinkedHashMap<>();
                bookmarks.put(uid, stored);
            }
            for (JsonObject entry : entries) {
                String articleId = string(entry, "articleId");
                if (!stored.containsKey(articleId)) {
                    stored.put(articleId, entry);
                }
            }
            return bookmarksOf(uid);
        }
    }

    private static boolean hasTag(JsonObject knapp, String tag) {
        String tags = string(knapp, "tag");
        if (tags == null) {
            return false;
        }
        for (String each : tags.split(",")) {
            if (each.trim().equalsIgnoreCase(tag.trim())) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray page(List<JsonObject> items, int skip, int limit) {
        JsonArray page = new JsonArray();
        for (int i = skip; i < items.size() && i - skip < limit; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /**
     * Sorted by createdDate, newest first; equal dates fall back to _id so the order is fixed.
     */
    private static List<JsonObject> newestFirst(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> millis(o, "createdDate")).reversed()
                .thenComparing(o -> String.valueOf(string(o, "_id"))));
        return Collections.unmodifiableList(list);
    }

    private static long millis(JsonObject object, String key) {
        return Instant.parse(string(object, key)).toEpochMilli();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (isEmpty(rawQuery)) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                throw new BadRequest("Bad query parameter " + pair);
            }
        }
        return query;
    }

    /**
     * A missing or empty parameter gives the default; a negative one counts as 0.
     */
    private static int intParam(Map<String, String> query, String key, int defaultValue) {
        String value = query.get(key);
        if (isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Math.max(0, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            throw new BadRequest(key + " must be a whole number");
        }
    }

    private static long longParam(Map<String, String> query, String key, long defaultValue) {
        String value = query.get(key);
        if (isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new BadRequest(key + " must be a whole number");
        }
    }

    private static JsonArray readArray(String resource) throws IOException {
        InputStream in = StubBackend.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException(resource + " is not on the classpath");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonArray();
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }
}
