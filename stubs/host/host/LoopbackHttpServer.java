// Part of the stand-ins (stubs/host): the HTTP server they share, on the loopback address.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** An HttpServer on 127.0.0.1; port 0 takes a free port. */
public abstract class LoopbackHttpServer<T extends LoopbackHttpServer<T>> {
    protected final HttpServer server;

    protected LoopbackHttpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    }

    @SuppressWarnings("unchecked")
    public T start() {
        server.start();
        return (T) this;
    }

    public void stop() {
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
