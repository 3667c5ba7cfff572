package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the site, which can't be reached from here: serves the files under a folder
 * (stubs/site/www) on 127.0.0.1, with "{site}" in its text files replaced by its own address.
 */
public final class SiteServer {
    /** The User-Agent of each request, by path. */
    public final Map<String, List<String>> userAgents = new ConcurrentHashMap<>();

    private final File root;
    private final HttpServer server;

    public SiteServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        userAgents.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(userAgent != null ? userAgent : "");
        File file = new File(root, path.equals("/") ? "index.html" : path);
        byte[] body;
        if (!file.isFile()) {
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            body = Files.readAllBytes(file.toPath());
            String name = file.getName();
            if (name.endsWith(".png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                body = new String(body, StandardCharsets.UTF_8).replace("{site}", url()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", (name.endsWith(".html") ? "text/html"
                        : name.endsWith(".xml") ? "application/rss+xml" : "text/plain") + "; charset=utf-8");
            }
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
