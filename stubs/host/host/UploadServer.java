// Stand-in for the upload server behind the upload SDK (stubs/java/thirdparty/sdk/core/upload): keeps what is
// posted to /BUCKET/TOKEN, answers the URL it serves it back at, and serves it there.
package host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadServer extends LoopbackHttpServer<UploadServer> {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Every upload as "BUCKET/TOKEN: N bytes -> URL", in order. */
    public final List<String> uploads = new CopyOnWriteArrayList<>();

    /** port 0 takes a free port. */
    public UploadServer(int port) throws IOException {
        super(port);
        server.createContext("/", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int code = 200;
        if (ex.getRequestMethod().equals("POST") && path.split("/").length == 3) {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String name = "/files/" + UUID.randomUUID() + ".jpg";
            files.put(name, body);
            out = (base() + name).getBytes(StandardCharsets.UTF_8);
            uploads.add(path.substring(1) + ": " + body.length + " bytes -> " + base() + name);
        } else if (files.containsKey(path)) {
            out = files.get(path);
        } else {
            code = 404;
            out = "not found".getBytes(StandardCharsets.UTF_8);
        }
        reply(ex, code, null, out);
    }
}
