/*
 * Stand-in for the OA server the app talks to, which can't be had here: a small working replacement
 * (JDK com.sun.net.httpserver) serving exactly the URLs the app calls, in the formats the app's parsers
 * read, from the seed data in Seed.java. It really does the work: login checks the password, what is
 * posted is stored and shows in the next list. Tests and the start run it on 127.0.0.1 and point the
 * app's settings (connect_host, the base URL setting) at it.
 *
 * Each area of the app has its own module class in this package (implements Module) that registers its
 * routes in register(); they are listed once in MODULES below.
 */
package cc.welnoro.oaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class OaServer {

    /** One area's URLs. */
    public interface Module {
        void register(OaServer server);
    }

    /** Answers one request. */
    public interface Handler {
        void handle(Request request) throws Exception;
    }

    /** The area modules, each registered at start. */
    private static final Module[] MODULES = {
            new CoreModule(),
            new WebModule(),
            new ImModule(),
            new DocExchangeModule(),
            new WorkflowModule(),
            new DeptModule(),
            new AccountModule(),
            new ContactsModule(),
            new CalendarModule(),
            new NoticeModule(),
            new MoaModule(),
    };

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    /** The server's store, shared by the modules: named tables of records (seeded by Seed). */
    public final Map<String, Object> store = new ConcurrentHashMap<>();

    public OaServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "oaserver");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::dispatch);
        Seed.load(this);
        for (Module m : MODULES) {
            m.register(this);
        }
    }

    /** Starts a server on the given port of 127.0.0.1 (0: a free one). */
    public static OaServer start(int port) throws IOException {
        OaServer s = new OaServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:port", the form of the app's connect_host setting. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Adds a route. method is GET, POST, DELETE or * (any); path is matched without the query string,
     * case-insensitively, with repeated slashes folded; a path ending in '*' matches any path it begins;
     * a path with "?name=value" (e.g. "/dologin.do?method=regist") also needs that parameter value.
     */
    public void route(String method, String path, Handler handler) {
        routes.add(new Object[]{method, path.toLowerCase(), handler});
    }

    @SuppressWarnings("unchecked")
    public <T> T table(String name, java.util.function.Supplier<T> create) {
        return (T) store.computeIfAbsent(name, k -> create.get());
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Request req = new Request(this, ex);
        try {
            String path = req.path.toLowerCase();
            for (Object[] r : routes) {
                String m = (String) r[0], p = (String) r[1];
                boolean methodOk = m.equals("*") || m.equalsIgnoreCase(req.method);
                String[] q = p.split("[?=]"); // "/x.do?method=y" also needs the parameter method=y
                p = q[0];
                boolean pathOk = p.endsWith("*") ? path.startsWith(p.substring(0, p.length() - 1)) : path.equals(p);
                pathOk &= q.length < 3 || q[2].equalsIgnoreCase(String.valueOf(req.param(q[1])));
                if (methodOk && pathOk) {
                    ((Handler) r[2]).handle(req);
                    if (!req.answered) {
                        req.send(204, "text/plain", new byte[0]);
                    }
                    return;
                }
            }
            req.send(404, "text/plain; charset=utf-8", ("no route: " + req.method + " " + req.path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            if (!req.answered) {
                req.send(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    /** A request with its parameters (query and form), headers and body. */
    public static final class Request {
        public final OaServer server;
        public final HttpExchange exchange;
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;
        boolean answered;

        Request(OaServer server, HttpExchange ex) throws IOException {
            this.server = server;
            this.exchange = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            parse(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bos.write(buf, 0, n);
                }
                body = bos.toByteArray();
            }
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String q) {
            if (q == null || q.isEmpty()) {
                return;
            }
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                String v = i < 0 ? "" : kv.substring(i + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The user code of the bearer token in the authorization header, or null. */
        public String user() {
            String auth = header("authorization");
            if (auth == null) {
                return null;
            }
            return Seed.userOfToken(server, auth.startsWith("Bearer ") ? auth.substring(7) : auth);
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            answered = true;
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }

        public void json(String text) throws IOException {
            send(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public void xml(String text) throws IOException {
            send(200, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public void html(String text) throws IOException {
            send(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
