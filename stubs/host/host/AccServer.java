// Stand-in for the app's own server (request.* in com.obbedex.acc): game lists, tips, stats, log upload, recommend; data from stubs/data/acc-server.json.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
 * Listens on 127.0.0.1. Replies are {"code":0,"data":{...}} as request.Api reads them:
 * POST /v1/games/check {"packages":[..]} -> the given ones in "acc_packages" / "default_enable_packages";
 * GET /v1/games/tips -> "tip_packages" as packages, with "tips_settings"; POST /v1/stats/acc -> recorded;
 * POST /v1/logs/upload (multipart "file") -> stored in the log directory, {"code":0,"url":..};
 * POST /v1/recommend {"package",..} -> recommend = the package is in "recommend_packages".
 */
public class AccServer extends LoopbackHttpServer<AccServer> {
    private final JsonObject data;
    private final File logDir;
    /** The stats bodies received, in order. */
    public final List<String> stats = new CopyOnWriteArrayList<>();
    /** Every request, as "METHOD path", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The log archives stored, in order. */
    public final List<File> logs = new CopyOnWriteArrayList<>();

    public AccServer(File dataFile, File logDir, int port) throws IOException {
        super(port);
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        this.logDir = logDir;
        server.createContext("/", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestMethod() + " " + path);
        JsonObject answer = new JsonObject();
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        try {
            switch (path) {
                case "/v1/games/check": {
                    JsonArray asked = JsonParser.parseString(utf8(body)).getAsJsonObject().getAsJsonArray("packages");
                    answer.add("acc_packages", among(asked, data.getAsJsonArray("acc_packages")));
                    answer.add("default_enable_packages", among(asked, data.getAsJsonArray("default_enable_packages")));
                    break;
                }
                case "/v1/games/tips":
                    answer.add("packages", data.getAsJsonArray("tip_packages"));
                    answer.add("tips_settings", data.getAsJsonObject("tips_settings"));
                    break;
                case "/v1/stats/acc":
                    stats.add(utf8(body));
                    break;
                case "/v1/logs/upload": {
                    File stored = storeUpload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                    logs.add(stored);
                    out.addProperty("url", base() + "/logs/" + stored.getName());
                    break;
                }
                case "/v1/recommend": {
                    String pkg = JsonParser.parseString(utf8(body)).getAsJsonObject().get("package").getAsString();
                    answer.addProperty("recommend", data.getAsJsonArray("recommend_packages").contains(new com.google.gson.JsonPrimitive(pkg)));
                    break;
                }
                default:
                    out.addProperty("code", 404);
                    out.addProperty("msg", "unknown path " + path);
            }
        } catch (RuntimeException e) {
            out.addProperty("code", 400);
            out.addProperty("msg", String.valueOf(e));
        }
        out.add("data", answer);
        System.out.println("acc server stand-in: " + ex.getRequestMethod() + " " + path + " -> " + out);
        reply(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonArray among(JsonArray asked, JsonArray listed) {
        JsonArray result = new JsonArray();
        for (JsonElement e : asked) {
            if (listed.contains(e)) {
                result.add(e);
            }
        }
        return result;
    }

    /** Writes the first part of a multipart/form-data body to the log directory under its file name. */
    private File storeUpload(String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int headersEnd = text.indexOf("\r\n\r\n", text.indexOf(boundary));
        int end = text.indexOf("\r\n" + boundary, headersEnd);
        String headers = text.substring(text.indexOf(boundary), headersEnd);
        int nameAt = headers.indexOf("filename=\"");
        String name = nameAt < 0 ? "upload.bin" : headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
        logDir.mkdirs();
        File file = new File(logDir, System.currentTimeMillis() + "-" + new File(name).getName());
        Files.write(file.toPath(), text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    private static String utf8(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }
}
