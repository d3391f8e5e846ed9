/*
 * Stand-in for the app's backend (configuration feed, menu, localization and the NLS services), which can't be
 * had here. A small HTTP server on this machine (the JDK's com.sun.net.httpserver) that serves the data files
 * beside it (stubs/backend/data), with "${host}" in them replaced by its own address, and computes the service
 * answers (check games, sessions) from the request. Started by the README's start command and by tests.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    public static final int DEFAULT_PORT = 8089;

    private final File dataDir;
    private HttpServer server;
    /** Session cookie value -> user name of a signed-in account. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Set by a test to answer check games with "failedgeo". */
    public volatile boolean geoBlocked;
    /** Set (a title) to add a greeting endpoint, nl.app.greeting, to the configuration served. */
    public volatile String greeting;
    /** The parts of the NLS services, asked in turn. */
    final List<Service> services = new ArrayList<>();

    /** Answers computed for paths outside /nls (feeds, the link shortener), asked in turn before the data files. */
    final List<Service> feeds = new ArrayList<>();
    /** The link shortener (nl.service.share shortLinkServerUrl). */
    public final Shortener shortener = new Shortener(this);

    /** One part of the NLS services: the XML answer to a path under /nls, or null for a path it doesn't serve. */
    interface Service {
        String answer(String path, Map<String, String> params, String session) throws IOException;
    }

    /** The publish point service and the streams it points at. */
    final PublishPoint publishPoint = new PublishPoint(this);
    /** The exchange being served (for a service that sets response headers, such as a session cookie). */
    final ThreadLocal<HttpExchange> current = new ThreadLocal<>();
    /** The account and TV-provider services. */
    public final Accounts accounts = new Accounts(this);
    /** The game services (home, schedule, scoreboard, game and channel details). */
    public final Games games = new Games(this);
    /** The QoS collector (nl.service.qos): the posts it received. */
    public final Qos qos = new Qos();
    /** The video ad server (pre-roll VAST tag and its ad media). */
    public final Ads ads = new Ads(this);

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
        services.add(new Programs(this));
        services.add(publishPoint);
        services.add(games);
        services.add(accounts);
        feeds.add(accounts);
        feeds.add(new Standings(this));
        feeds.add(shortener);
        feeds.add(qos);
    }

    /** The data files in the checkout: stubs/backend/data. */
    public static BackendServer fromCheckout() {
        return new BackendServer(new File(System.getProperty("user.dir"), "stubs/backend/data"));
    }

    /** Starts on the given port (0: a free one) of 127.0.0.1 and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/streams/", publishPoint);
        server.createContext("/ads/", ads);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, what "${host}" stands for in the data files. */
    public String getHost() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    void serve(HttpExchange exchange) throws IOException {
        current.set(exchange);
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        if (path.startsWith("/nls/")) {
            String xml = service(path.substring("/nls".length()), params, exchange);
            if (xml != null) {
                send(exchange, 200, "text/xml; charset=utf-8", xml);
                return;
            }
        }
        for (Service feed : feeds) {
            String answer = feed.answer(path, params, sessionOf(exchange));
            if (answer != null && answer.startsWith("Location: ")) {
                exchange.getResponseHeaders().set("Location", answer.substring("Location: ".length()));
                send(exchange, 302, "text/plain", "");
                return;
            } else if (answer != null) {
                send(exchange, 200, contentType(path), answer);
                return;
            }
        }
        File file = new File(dataDir, path.substring(1));
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found: " + path);
            return;
        }
        if (path.equals("/config.json") && greeting != null) {
            send(exchange, 200, contentType(path), withGreeting(data("config.json"), greeting));
        } else if (path.endsWith(".png")) {
            sendBytes(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 200, contentType(path), data(path.substring(1)));
        }
    }

    /** A data file's text with "${host}" replaced. */
    public String data(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("${host}", getHost());
    }

    /** The configuration with an nl.app.greeting endpoint (title, message) first in its first group. */
    static String withGreeting(String config, String title) {
        int at = config.indexOf('[') + 1;
        String endpoint = "\n  {\"nlid\": \"nl.app.greeting\", \"params\": {\"title\": \"" + json(title)
                + "\", \"message\": \"" + json(title) + "\"}},";
        return config.substring(0, at) + endpoint + config.substring(at);
    }

    static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** The NLS services; null where the path is served from a data file. */
    String service(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        for (Service service : services) {
            String answer = service.answer(path, params, sessionOf(exchange));
            if (answer != null) {
                return answer;
            }
        }
        if (path.equals("/service/checkgames")) {
            String user = sessions.get(sessionOf(exchange));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            return "<result><code>" + (geoBlocked ? "failedgeo" : "ok") + "</code>"
                    + "<currentDate>" + format.format(new Date()) + "</currentDate>"
                    + "<isLoggedIn>" + (user != null) + "</isLoggedIn>"
                    + (user != null ? "<uid>" + xml(user) + "</uid>" : "") + "</result>";
        }
        return null;
    }

    static String sessionOf(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
                    return pair[1];
                }
            }
        }
        return "";
    }

    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("form")) {
                parse(body, params);
            } else {
                params.put("", body);
            }
        }
        return params;
    }

    static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String contentType(String path) {
        if (path.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (path.endsWith(".xml")) {
            return "text/xml; charset=utf-8";
        } else if (path.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "text/plain; charset=utf-8";
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        sendBytes(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the stand-in on port 8089 (or the first argument) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        BackendServer server = fromCheckout();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("backend stand-in on " + server.getHost());
    }
}
