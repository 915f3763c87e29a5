// Part of the stand-ins (stubs/host): the HTTP server they share, on the loopback address.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** An HttpServer on 127.0.0.1; port 0 takes a free port. */
public abstract class LoopbackHttpServer<T extends LoopbackHttpServer<T>> {
    protected final HttpServer server;
    /** Answers one exchange at a time, as the server's own thread would. */
    private final ExecutorService handlers = Executors.newSingleThreadExecutor();

    protected LoopbackHttpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(handlers);
    }

    @SuppressWarnings("unchecked")
    public T start() {
        server.start();
        return (T) this;
    }

    /**
     * Finishes the answers under way before it closes: a connection closed in the middle of a body reaches the client
     * as a shorter body with no error. Exchanges that come after that are refused.
     */
    public void stop() {
        handlers.shutdown();
        try {
            handlers.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** What the app's or the SDK's base-URL setting must hold to reach this server. */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    /** Answers the exchange with the status and body; a null content type sends none. */
    protected static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
