// Stand-in for the SDK's API servers (mrgs-api.my.games, metrics-api.example, tracker-api.example,
// service.example, api.service.example): a small HTTPS server on this machine. The hosts file
// given by -Djdk.net.hosts.file maps those names here, and its self-signed key, made by keytool at
// build time, is trusted through -Djavax.net.ssl.trustStore. It keeps every request it gets and
// answers from its data file (apps.json) and what it was sent.
package apiserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {

    /** Endpoints: one handler class per group, one line each. */
    private static void routes() {
        route(null, "POST", "/oauth/token/?", new OAuthHandler());
        route("mrgs-api.my.games", "POST", "/api/([^/]+)/config/?", new ConfigHandler());
        route("metrics-api.example", "POST", "/api/([^/]+)/(event/metrics/add/?)", new TrackerHandler());
        route("tracker-api.example", "POST", "/api/([^/]+)/(.+)", new TrackerHandler());
        route("mrgs-api.my.games", "GET", "/api/country/?", new CountryHandler());
        route("service.example", "POST", "/pub/transfer.php", new TransferHandler());
        route("service.example", "POST", "/pub/gdpr.php", new GdprHandler());
        route("api.service.example", "POST", "/api/([^/]+)/email/(create|check)/?", new EmailHandler());
        route("api.service.example", "GET", "/api/([^/]+)/email/(confirm)/?", new EmailHandler());
        route("mrgs-api.my.games", "POST", "/api/([^/]+)/email/(add)/?", new EmailHandler());
    }

    /** An endpoint's work: the reply to one request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** A request as it arrived. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        /** Header names in lower case; a repeated header's values joined by ", ". */
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;
        /** The groups of the route's path pattern. */
        public final List<String> groups = new ArrayList<>();
        /** The caller's address. */
        public java.net.InetAddress remote;
        /** The answer, once the endpoint has given it. */
        public volatile Reply reply;

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The body, or the query for a bodiless request, as form fields. */
        public Map<String, String> form() {
            return parseForm(body.isEmpty() && query != null ? query : body);
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(body);
        }

        @Override
        public String toString() {
            return method + " https://" + host + path + (query != null ? "?" + query : "") + " " + body;
        }
    }

    /** A status and a JSON body. */
    public static final class Reply {
        public final int code;
        public final String body;

        public Reply(int code, Object body) {
            this.code = code;
            this.body = String.valueOf(body);
        }
    }

    private static final class Route {
        final String host;
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String host, String method, String path, Handler handler) {
            this.host = host;
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();
    private static final List<Request> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> TOKEN_APPS = new ConcurrentHashMap<>();
    private static final Map<String, Long> TOKEN_EXPIRY = new ConcurrentHashMap<>();
    private static JSONObject data;
    private static HttpServer server;

    private ApiServer() {
    }

    private static void route(String host, String method, String path, Handler handler) {
        ROUTES.add(new Route(host, method, path, handler));
    }

    /**
     * Starts the server once per run; later calls do nothing. A server that an earlier test
     * sandbox of this run started is taken over, so that its requests come here.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("apiserver.data", "stubs/apiserver/apps.json"))), StandardCharsets.UTF_8));
            routes();
            synchronized (System.getProperties()) {
                Object running = System.getProperties().get("apiserver.instance");
                if (running instanceof HttpServer) {
                    server = (HttpServer) running;
                    server.removeContext("/");
                } else {
                    server = create();
                    System.getProperties().put("apiserver.instance", server);
                }
                server.createContext("/", ApiServer::serve);
            }
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("API server stand-in could not start: " + e, e);
        }
    }

    /** Stops answering, as a server that is away, until the next start(). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            System.getProperties().remove("apiserver.instance");
            server = null;
            ROUTES.clear();
        }
    }

    private static HttpServer create() throws Exception {
        String storePath = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        try (InputStream in = new FileInputStream(storePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        String address = System.getProperty("apiserver.address", "127.0.0.1");
        int port = Integer.getInteger("apiserver.port", 443);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(address, port), 50);
        } catch (java.net.BindException busy) {
            // Another run on this machine has the address: take a free loopback address.
            https = null;
            for (int i = 2; https == null && i < 255; i++) {
                try {
                    https = HttpsServer.create(new InetSocketAddress("127.0.0." + i, port), 50);
                    address = "127.0.0." + i;
                } catch (java.net.BindException next) {
                    // try the next one
                }
            }
            if (https == null) {
                throw busy;
            }
        }
        // Another run on this machine had the address: this run's hosts file follows the server.
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null) {
            String names = new String(Files.readAllBytes(Paths.get(hosts)), StandardCharsets.UTF_8).trim();
            if (!names.startsWith(address + " ")) {
                Files.write(Paths.get(hosts), (address + names.substring(names.indexOf(' ')) + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        }));
        https.start();
        return https;
    }

    /** Every request received since the start or the last reset, oldest first. */
    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** Forgets the requests and the tokens issued, as a restarted server would. */
    public static void reset() {
        REQUESTS.clear();
        TOKEN_APPS.clear();
        TOKEN_EXPIRY.clear();
    }

    /** The data file's list under the key, or an empty one. */
    public static org.json.JSONArray table(String key) {
        org.json.JSONArray table = data.optJSONArray(key);
        return table != null ? table : new org.json.JSONArray();
    }

    /** The app's entry in the data file, or null for an unknown app. */
    public static JSONObject app(String appId) {
        JSONObject apps = data.optJSONObject("apps");
        return apps == null || appId == null ? null : apps.optJSONObject(appId);
    }

    /** Issues a token for the app that expires after lifetime seconds. */
    public static String issueToken(String appId, long lifetime) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKEN_APPS.put(token, appId);
        TOKEN_EXPIRY.put(token, System.currentTimeMillis() / 1000 + lifetime);
        return token;
    }

    /**
     * The app whose unexpired token the request's "Authorization: Bearer" header carries, or null.
     */
    public static String tokenApp(Request request) {
        String auth = request.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        String token = auth.substring("Bearer ".length());
        Long expiry = TOKEN_EXPIRY.get(token);
        if (expiry == null || expiry < System.currentTimeMillis() / 1000) {
            return null;
        }
        return TOKEN_APPS.get(token);
    }

    /**
     * The refusal of a request to the app's endpoint on mrgs-api.my.games, or null when it may go
     * on: a token that it carries must be the app's (405, on which the SDK drops its token), and the
     * app must be in the data file (404).
     */
    public static Reply refusal(Request request, String appId) throws JSONException {
        String action = action(request.path);
        if (request.header("Authorization") != null && !appId.equals(tokenApp(request))) {
            return new Reply(405, new JSONObject().put("action", action).put("error", "invalid token"));
        }
        if (app(appId) == null) {
            return new Reply(404, new JSONObject().put("action", action).put("error", "unknown app " + appId));
        }
        return null;
    }

    /** The path's segments after /api/{app_id}/ joined by "_", as the SDK names its replies. */
    public static String action(String path) {
        String[] parts = path.split("/");
        return parts.length <= 3 ? "" : String.join("_", java.util.Arrays.copyOfRange(parts, 3, parts.length));
    }

    public static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            Request request = new Request(exchange.getRequestMethod(), host,
                    exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                    new String(bytes, StandardCharsets.UTF_8));
            request.remote = exchange.getRemoteAddress().getAddress();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(header.getKey().toLowerCase(), String.join(", ", header.getValue()));
            }
            REQUESTS.add(request);
            reply = new Reply(404, new JSONObject().put("error", "no endpoint for " + request.method + " " + request.path));
            for (Route route : ROUTES) {
                Matcher m = route.path.matcher(request.path);
                if ((route.host == null || route.host.equals(host)) && route.method.equals(request.method) && m.matches()) {
                    for (int i = 1; i <= m.groupCount(); i++) {
                        request.groups.add(m.group(i));
                    }
                    reply = route.handler.handle(request);
                    break;
                }
            }
            request.reply = reply;
        } catch (Exception e) {
            reply = new Reply(500, JSONObject.quote(String.valueOf(e)));
        }
        System.out.println("ApiServer: " + exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI() + " -> " + reply.code);
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
