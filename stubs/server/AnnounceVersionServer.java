/*
 * Stand-in for the announcement version service (not the real service): a loopback HTTP server
 * that answers GET <path> with {"data":{"version":"<v>"}} for the version set for that path, and
 * 404 with {"data":null} for a path with none.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;

public class AnnounceVersionServer {
    private final Map<String, String> versions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AnnounceVersionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String version = versions.get(exchange.getRequestURI().getPath());
            JsonObject body = new JsonObject();
            if (version == null) {
                body.add("data", null);
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("version", version);
                body.add("data", data);
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(version == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Base URL, e.g. http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setVersion(String path, String version) {
        versions.put(path, version);
    }

    public void stop() {
        server.stop(0);
    }
}
