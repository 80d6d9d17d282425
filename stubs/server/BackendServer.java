package server;

/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on a loopback port that
 * serves the endpoints of the app's *Api interfaces (paths under /anote/v1, the upgrade check, and
 * the image and media files that the answers point at), over the in-memory Store seeded from
 * seed.json beside this file. Answers carry the common envelope (status_code, status_info) in the
 * snake_case names that the app's Gson reads. It never calls out.
 *
 * Start: BackendServer.start(0) (port 0 picks a free port), then baseUrl(); or from the command
 * line: java -cp <classes>:<gson.jar> server.BackendServer [port].
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class BackendServer {

    /** Thrown by a route to answer with a failing status code in the envelope. */
    public static final class ApiError extends RuntimeException {
        final int code;
        final int httpStatus;

        ApiError(int code, String message) {
            this(code, message, 200);
        }

        ApiError(int code, String message, int httpStatus) {
            super(message);
            this.code = code;
            this.httpStatus = httpStatus;
        }
    }

    /** One endpoint: reads the request, answers the body (the envelope is added around it). */
    interface Route {
        JsonObject handle(Req req);
    }

    /** A request: query, form and multipart fields merged, headers, and the signed-in user. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final HttpExchange exchange;
        final Store store;

        Req(HttpExchange exchange, Store store) throws IOException {
            this.exchange = exchange;
            this.store = store;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                add(key, value);
            }
        }

        /** Text parts become fields; a file part becomes a field holding its file name. */
        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) continue;
                String headers = part.substring(0, headerEnd);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) continue;
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                String value = part.substring(headerEnd + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                add(name.group(1), file.find() ? file.group(1)
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }

        private void add(String key, String value) {
            List<String> values = params.get(key);
            if (values == null) params.put(key, values = new ArrayList<>());
            values.add(value);
        }

        /** The field's first value, or "" when absent. */
        String p(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? "" : values.get(0);
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        List<String> all(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        /** A number field: "" and text that is no number give the default. */
        int num(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        /** A field that must be present and not empty. */
        String need(String name) {
            String value = p(name).trim();
            if (value.isEmpty()) throw new ApiError(1, "missing parameter " + name, 400);
            return value;
        }
    }

    private final HttpServer http;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final AtomicLong logIds = new AtomicLong(System.currentTimeMillis());

    private BackendServer(int port, String seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(seed, baseUrl());
        new CatalogRoutes(store).register(this);
        new MeRoutes(store).register(this);
        new PlayingRoutes(store).register(this);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server on the loopback port (0 picks a free one) over the seed beside this class. */
    public static BackendServer start(int port) {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("server/seed.json is not on the class path");
            return new BackendServer(port, new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    /** The address the app's base-host setting takes, with a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Paths answered with a dropped connection, as when the network is lost (tests of the app's network error paths). */
    public final java.util.Set<String> unreachable = java.util.concurrent.ConcurrentHashMap.newKeySet();

    void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (unreachable.contains(path)) return;
            if (path.startsWith("/img/")) {
                // an uploaded picture as it came, else one made from the name (the size suffix after '~' is ignored)
                byte[] picture = store.pictures.get(path.substring(5).split("~")[0]);
                send(exchange, 200, picture != null ? "application/octet-stream" : "image/png",
                        picture != null ? picture : Media.png(path.substring(5)));
                return;
            }
            if (path.startsWith("/media/")) {
                boolean video = path.endsWith(".mp4");
                send(exchange, 200, video ? "video/mp4" : "audio/wav",
                        video ? Media.mp4() : Media.wav(path.substring(7)));
                return;
            }
            Route route = routes.get(exchange.getRequestMethod() + " " + path);
            if (route == null && path.length() > 1 && path.endsWith("/")) {
                route = routes.get(exchange.getRequestMethod() + " " + path.substring(0, path.length() - 1));
            }
            JsonObject body;
            int status = 200;
            if (route == null) {
                status = 404;
                body = envelope(new JsonObject(), 1, "no such endpoint: " + path);
            } else {
                try {
                    Req req = new Req(exchange, store);
                    synchronized (store) {
                        // The signed-out guest (user 0) may read but not change what is a user's own.
                        if ("0".equals(store.me) && "POST".equals(req.method)
                                && (path.startsWith("/anote/v1/me") || path.startsWith("/anote/v1/comment"))) {
                            throw new ApiError(MeRoutes.USER_UNLOGIN, "sign in first");
                        }
                        body = envelope(route.handle(req), 0, "");
                    }
                } catch (ApiError e) {
                    status = e.httpStatus;
                    body = envelope(new JsonObject(), e.code, e.getMessage());
                }
            }
            send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject body = envelope(new JsonObject(), 1, String.valueOf(e));
            send(exchange, 500, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonObject envelope(JsonObject body, int code, String message) {
        JsonObject info = new JsonObject();
        info.addProperty("now", System.currentTimeMillis() / 1000);
        info.addProperty("status_msg", message);
        info.addProperty("log_id", Long.toString(logIds.incrementAndGet(), 36));
        body.addProperty("status_code", code);
        body.add("status_info", info);
        return body;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Builds a JSON object from name/value pairs; lists become arrays, null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) o.add((String) pairs[i], json(pairs[i + 1]));
        }
        return o;
    }

    static JsonElement json(Object value) {
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof String) return new JsonPrimitive((String) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) array.add(json(item));
            return array;
        }
        throw new IllegalArgumentException("not JSON: " + value);
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in listening on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
