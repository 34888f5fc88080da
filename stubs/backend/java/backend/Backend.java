package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to. One HTTP server on 127.0.0.1, ports 80, 81, 8080
 * and 5055 (stubs/hosts maps the app's hosts here), routing by method and path; the host is
 * ignored. State is in memory, seeded from stubs/backend/seed.json and seed-<area>.json. Tests call start() once and
 * reset() before each test.
 */
public final class Backend {
    private static final int[] PORTS = {80, 81, 8080, 5055};
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final List<Route> ROUTES = new ArrayList<>();
    private static final State STATE = new State();
    private static boolean started;
    /** The system property holding the bound servers: Robolectric loads this class once per sandbox. */
    private static final String BOUND = "backend.servers";
    private static final List<HttpServer> SERVERS = new ArrayList<>();

    /** Answers one request; the router has already checked the token unless the route is public. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public String method, path;
        /** The part of the path matched by a trailing "*" of the route, else "". */
        public String tail = "";
        public Map<String, String> query = new HashMap<>();
        public Headers headers;
        /** The body as a JSON object; empty when the body is not one (e.g. multipart). */
        public JsonObject body = new JsonObject();
        public byte[] raw;
        /** The calling employee and session; null on public routes. */
        public JsonObject employee;
        public State.Session session;
    }

    public static final class Reply {
        public final int status;
        public final JsonElement body;
        /** A file answered as is instead of the JSON body; null for JSON answers. */
        public byte[] raw;

        private Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class Route {
        String method, path;
        boolean open;
        Handler handler;
    }

    private Backend() {
    }

    /**
     * Loads the seed and the routes once per class loader, and binds the servers unless this class
     * loader's are bound (another sandbox's are stopped first).
     */
    public static synchronized void start() {
        Object bound = System.getProperties().get(BOUND);
        if (bound == SERVERS) {
            return;
        }
        if (!started) {
            reset();
            AuthApi.register();
            ServicesV1Api.register();
            LoanApi.register();
            TrackingApi.register();
            AttendanceApi.register();
            RequisitionsApi.register();
            LeaveApi.register();
            TaskApi.register();
            OrdersApi.register();
            ExpenseApi.register();
            StartApi.register();
            started = true;
        }
        if (bound != null) {
            for (Object server : (List<?>) bound) {
                ((HttpServer) server).stop(0);
            }
        }
        SERVERS.clear();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        try {
            for (int port : PORTS) {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", Backend::serve);
                server.setExecutor(pool);
                SERVERS.add(server);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The servers' dispatcher threads inherit daemon status from the thread that starts them.
        Thread starter = new Thread(() -> SERVERS.forEach(HttpServer::start));
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.getProperties().put(BOUND, SERVERS);
    }

    /** Reloads the state from seed.json and ends all sessions. */
    public static void reset() {
        STATE.load(Paths.get(System.getProperty("user.dir"), "stubs", "backend", "seed.json"));
    }

    public static State state() {
        return STATE;
    }

    /** Adds a route that needs a valid token. A path ending in "*" matches every path it starts. */
    public static synchronized void route(String method, String path, Handler handler) {
        add(method, path, false, handler);
    }

    /** Adds a route that needs no token. */
    public static synchronized void publicRoute(String method, String path, Handler handler) {
        add(method, path, true, handler);
    }

    private static void add(String method, String path, boolean open, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.path = path;
        route.open = open;
        route.handler = handler;
        ROUTES.add(route);
    }

    public static Reply reply(int status, JsonElement body) {
        return new Reply(status, body);
    }

    public static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    /** HTTP 200 with a file's bytes. */
    public static Reply file(byte[] bytes) {
        Reply reply = new Reply(200, null);
        reply.raw = bytes;
        return reply;
    }

    /** A JSON object from key/value pairs: obj("a", 1, "b", "x"). */
    public static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], json(pairs[i + 1]));
        }
        return o;
    }

    private static JsonElement json(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return new JsonPrimitive(value.toString());
    }

    /** A field of a JSON object as text, or null when absent or null. */
    public static String text(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    /** The body for a missing or unknown token (HTTP 401). */
    public static JsonObject unauthorized() {
        return obj("responseCode", 401, "status", 401, "statusCode", 401,
                "message", "Unauthorized", "responseDescription", "Unauthorized");
    }

    /** The body for an ended session (HTTP 200). */
    public static JsonObject sessionExpired() {
        return obj("responseCode", 161, "statusCode", 161, "status", 161,
                "responseDescription", "Session expired", "message", "Session expired");
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(read(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            reply = reply(500, obj("responseCode", 500, "status", 500, "message", String.valueOf(e)));
        }
        byte[] bytes = reply.raw != null ? reply.raw : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.raw != null ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        request.headers = exchange.getRequestHeaders();
        request.raw = exchange.getRequestBody().readAllBytes();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                request.query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        try {
            JsonElement body = JsonParser.parseString(new String(request.raw, StandardCharsets.UTF_8));
            if (body.isJsonObject()) {
                request.body = body.getAsJsonObject();
            }
        } catch (RuntimeException notJson) {
            // multipart or form bodies stay in raw
        }
        return request;
    }

    private static Reply dispatch(Request request) throws Exception {
        synchronized (STATE) {
            for (Route route : ROUTES) {
                if (!route.method.equals(request.method)) {
                    continue;
                }
                if (route.path.endsWith("*")) {
                    String prefix = route.path.substring(0, route.path.length() - 1);
                    if (!request.path.startsWith(prefix)) {
                        continue;
                    }
                    request.tail = request.path.substring(prefix.length());
                } else if (!route.path.equals(request.path)) {
                    continue;
                }
                if (!route.open) {
                    Reply refused = authorize(request);
                    if (refused != null) {
                        return refused;
                    }
                }
                return route.handler.handle(request);
            }
        }
        return reply(404, obj("responseCode", 404, "status", 404, "message", "Not found"));
    }

    /** Sets the caller from the bearer token; returns the refusal when there is none. */
    private static Reply authorize(Request request) {
        String header = request.headers.getFirst("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
        State.Session session = token == null ? null : STATE.sessionByToken(token);
        if (session == null) {
            return reply(401, unauthorized());
        }
        if (!session.active) {
            return ok(sessionExpired());
        }
        request.session = session;
        request.employee = STATE.employee(session.userId);
        return null;
    }
}
