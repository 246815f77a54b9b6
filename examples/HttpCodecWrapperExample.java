/*
 * Sends one HTTP/1 request by hand and reads the reply's headers through HttpCodecWrapper. It
 * starts an in-process HTTP server on a free loopback port and opens a raw socket to it. OkHttp's
 * Http1Codec writes the request onto that socket, and the wrapper reads the status line and
 * headers back into a Response, which is printed.
 */
import com.quadavio.download.utils.HttpCodecWrapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.Socket;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http1.Http1Codec;
import okio.Okio;

import org.junit.Test;

/**
 * Example (README): reads a loopback server's response headers through HttpCodecWrapper around
 * OkHttp's HTTP/1 codec and prints them; "Connection: keep-alive" is the header the wrapper adds.
 * Run: mvn -q test -Dtest=HttpCodecWrapperExample
 */
public class HttpCodecWrapperExample {

    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose a free port, and server.getAddress().getPort() reads the
        // chosen one back for the socket and the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("X-Server", "example");
            // 204 with a response length of -1 sends the status line and headers with no body, so
            // reading headers alone completes the exchange.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try (Socket socket = new Socket("127.0.0.1", server.getAddress().getPort())) {
            Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                    .header("Host", "127.0.0.1").build();
            Http1Codec codec = new Http1Codec(new OkHttpClient(), null,
                    Okio.buffer(Okio.source(socket)), Okio.buffer(Okio.sink(socket)));
            codec.writeRequest(request.headers(), "GET / HTTP/1.1");
            // The codec writes into a buffered sink; finishRequest flushes it, so the server
            // receives the request before the header read below waits for a reply.
            codec.finishRequest();
            // OkHttp's Response.Builder refuses to build without a request, so the original
            // request is attached before build().
            Response response = new HttpCodecWrapper(codec).readResponseHeaders(false).request(request).build();
            System.out.println("HTTP " + response.code() + "\n" + response.headers());
        } finally {
            // stop(0) shuts the server down at once without waiting for open exchanges; being in
            // finally, it runs even when the exchange throws.
            server.stop(0);
        }
    }
}
