// Stand-in for the emulator host's HTTP API (/player/info, /player/channel, /v1/player, /v1/player/acc_toast, /v1/player/appstore); settings from stubs/data/host-player.json.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on 127.0.0.1 (the app's nemud.host.address / nemud.frontend.port settings point at it). GET /player/info
 * answers {"return":{uuid,engine,version,channel,architecture}} from the settings file; every POST is recorded as
 * "path body" and answered {"errcode":0}.
 */
public class HostApi extends LoopbackHttpServer<HostApi> {
    private final JsonObject player;
    /** What the app posted, in order: "path body". */
    public final List<String> posts = new CopyOnWriteArrayList<>();

    public HostApi(File settingsFile, int port) throws IOException {
        super(port);
        player = JsonParser.parseString(new String(Files.readAllBytes(settingsFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server.createContext("/", this::handle);
    }

    /** The posts recorded for one path. */
    public List<String> postsTo(String path) {
        List<String> result = new CopyOnWriteArrayList<>();
        for (String p : posts) {
            if (p.startsWith(path + " ")) {
                result.add(p.substring(path.length() + 1));
            }
        }
        return result;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject out = new JsonObject();
        int status = 200;
        if ("GET".equals(ex.getRequestMethod()) && "/player/info".equals(path)) {
            out.add("return", player);
        } else if ("POST".equals(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            posts.add(path + " " + body);
            System.out.println("host stand-in: POST " + path + " " + body);
            out.addProperty("errcode", 0);
        } else {
            status = 404;
        }
        reply(ex, status, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
