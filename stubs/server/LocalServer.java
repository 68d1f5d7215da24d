// Stand-in for the app's servers (its API, the filter/effect/pose lists, the upgrade checks): a small
// HTTP server on 127.0.0.1 that answers GET and POST from the files it holds under stubs/server/data/.
// The app reaches it through the setting app.server=127.0.0.1:PORT (a system property), which makes its
// http layer send http://HOST/PATH and https://HOST/PATH to http://127.0.0.1:PORT/HOST/PATH
// (com.lemon.download.route.LocalServerRoute). A request is answered with data/HOST/PATH, or 404.
// Run alone: java stubs/server/LocalServer.java [PORT] [DATA_DIR]   (defaults 18080, stubs/server/data)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class LocalServer {
    public static final String DEFAULT_DATA = "stubs/server/data";

    private LocalServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
        HttpServer server = start(port, data);
        System.out.println("local server on 127.0.0.1:" + server.getAddress().getPort() + " serving " + data.getAbsolutePath());
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) and returns it; stop it with stop(0). */
    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File data) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            body.readAllBytes();
        }
        String method = exchange.getRequestMethod();
        File file = new File(data, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean inside = file.getPath().startsWith(data.getCanonicalPath() + File.separator);
        byte[] bytes = inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        if (!"GET".equals(method) && !"POST".equals(method) && !"HEAD".equals(method)) {
            exchange.sendResponseHeaders(405, -1);
        } else if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            boolean head = "HEAD".equals(method);
            exchange.sendResponseHeaders(200, head ? -1 : bytes.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
        exchange.close();
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        if (name.endsWith(".zip") || name.endsWith(".apk")) {
            return "application/octet-stream";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/json; charset=utf-8";
    }
}
