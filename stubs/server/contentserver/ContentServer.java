/*
 * Stand-in for the museum's content server, which can't be had here. It serves the files of one
 * folder (by default stubs/server/content: the feed museum.json, its images and its audio) over
 * HTTP on this machine, answering HEAD and GET with the file's true Last-Modified date.
 *
 * Start: java stubs/server/contentserver/ContentServer.java [port] [folder]   (port 8765 by default, the one
 * R.string.content_url_PROD names)
 */

package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public final class ContentServer {

    public static final int DEFAULT_PORT = 8765;

    private ContentServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/server/content");
        start(port, root);
        System.out.println("Serving " + root.toAbsolutePath() + " on http://localhost:" + port + "/");
    }

    /** Serves root on the loopback address until the returned server is stopped. */
    public static HttpServer start(int port, Path root) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(exchange, root.toAbsolutePath().normalize()));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Path root) throws IOException {
        String method = exchange.getRequestMethod();
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!method.equals("GET") && !method.equals("HEAD")) {
            exchange.sendResponseHeaders(405, -1);
        } else if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", contentType(file));
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Files.getLastModifiedTime(file).toInstant().atOffset(ZoneOffset.UTC)));
            if (method.equals("HEAD")) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        }
        exchange.close();
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".wav")) {
            return "audio/wav";
        }
        return "application/octet-stream";
    }
}
