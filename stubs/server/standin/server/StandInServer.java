/*
 * Stands in for the app's backend (the api.php API, the password reminder, content pages and
 * images), which cannot be had. A plain JDK HTTP server on the loopback address; the routes and
 * the data they work on are in Backend.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The backend setting both client layers read (CommonDefs.backendServer()). */
    public static final String BACKEND_PROPERTY = "europaplus.backend";
    /** Remembers the running server's URL across class loaders of one JVM (Robolectric sandboxes). */
    private static final String RUNNING_PROPERTY = "standin.server.url";

    private static String sUrl;

    private StandInServer() {
    }

    /**
     * Starts the stand-in once per JVM on 127.0.0.1 and a free port, sets {@code europaplus.backend}
     * to its base URL and returns that URL. Later calls return the same URL. Its threads are
     * daemons, so it never keeps a JVM alive.
     */
    public static synchronized String start() {
        String url = sUrl != null ? sUrl : System.getProperty(RUNNING_PROPERTY);
        if (url == null) {
            final HttpServer server = create(0);
            // the dispatcher thread takes its daemon flag from the thread that starts the server
            Thread starter = new Thread(server::start, "stand-in-server-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            url = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty(RUNNING_PROPERTY, url);
        }
        sUrl = url;
        System.setProperty(BACKEND_PROPERTY, url);
        return url;
    }

    /** Runs the stand-in alone: port from the first argument (default 8080), stays up. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        HttpServer server = create(port);
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(BACKEND_PROPERTY, url);
        System.out.println("Backend stand-in at " + url);
        Thread.currentThread().join();
    }

    private static HttpServer create(int port) {
        final Backend backend = new Backend();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend stand-in on port " + port, e);
        }
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> handle(backend, exchange));
        return server;
    }

    private static void handle(Backend backend, HttpExchange exchange) {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            addForm(params, exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0 && (contentType == null || contentType.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")))
                addForm(params, new String(body, "UTF-8"));

            String client = exchange.getRemoteAddress().getAddress().getHostAddress();
            Backend.Reply reply = backend.serve(exchange.getRequestURI().getPath(), params, client);

            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            // the JDK server adds "Date" (RFC 1123, GMT) itself; the on-air request needs it
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            if (reply.location != null)
                exchange.getResponseHeaders().set("Location", reply.location);
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers were already sent
            }
        } finally {
            exchange.close();
        }
    }

    /** Adds k=v pairs of a query string or form body; the first value of a name wins. */
    static void addForm(Map<String, String> params, String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.putIfAbsent(name, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
