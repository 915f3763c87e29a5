// Stand-in for the UU SDK's server (/v4/host, /v4/auth, /v4/config, /v4/game, /v4/acc, /v4/feedback, the feedback page
// and its calls, QoS), serving from stubs/data/uu-server.json and the app's bundled feedback page.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.uuromsdk.utils.AesCrypto;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens on 127.0.0.1. Bodies both ways are AES-encrypted with the caller's DeviceId header as key,
 * as EncryptedRequest does; the Sign header is not checked (its secret is not known here). /v4/auth
 * accepts the UserId headers listed under "users" and opens a session (Ntes-UU response header);
 * the other /v4 calls but /v4/host need that session. /v4/game answers the listed games that match
 * one of the packages the caller posted.
 */
public class UUSdkServer extends LoopbackHttpServer<UUSdkServer> {
    private final JsonObject data;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Set<String> qosIds = ConcurrentHashMap.newKeySet();
    private final byte[] page;
    /** Every call with the status it was answered, as "path: status", in order. */
    public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The feedbacks uploaded to /v4/feedback, in order. */
    public final java.util.List<Feedback> feedbacks = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** port 0 takes a free port. */
    public UUSdkServer(File dataFile, int port) throws IOException {
        super(port);
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server.createContext("/v4/", this::handle);
        page = Files.readAllBytes(new File(dataFile.getParentFile(), "../../src/main/assets/html/feedback/index_chs.html").toPath());
        server.createContext("/app/feedback", this::page);
    }

    private void handle(HttpExchange ex) throws IOException {
        String deviceId = ex.getRequestHeaders().getFirst("DeviceId");
        String path = ex.getRequestURI().getPath();
        JsonObject answer;
        try {
            if (deviceId == null) {
                answer = status("bad header");
            } else if (path.equals("/v4/host")) {
                answer = status("ok");
                answer.addProperty("url", base());
            } else if (path.equals("/v4/auth")) {
                answer = auth(ex);
            } else if (!sessions.contains(String.valueOf(ex.getRequestHeaders().getFirst("Ntes-UU")))) {
                answer = status("auth required");
            } else if (path.equals("/v4/config")) {
                answer = data.getAsJsonObject("config").deepCopy();
                answer.addProperty("status", "ok");
            } else if (path.equals("/v4/game")) {
                answer = games(decrypt(ex, deviceId));
            } else if (path.equals("/v4/acc")) {
                answer = acc(query(ex, "gid"));
            } else if (path.equals("/v4/feedback") || path.startsWith("/v4/feedback/")) {
                answer = feedback(ex);
            } else if (path.startsWith("/v4/fp/") || path.startsWith("/v4/feedback2") || path.equals("/v4/qos")) {
                answer = feedbackPageCall(ex, path, deviceId);
            } else {
                answer = status("api not available");
            }
        } catch (Exception e) {
            answer = status("bad param");
            answer.addProperty("message", String.valueOf(e));
        }
        String games = "";
        if (answer.has("list")) {
            for (JsonElement g : answer.getAsJsonArray("list")) {
                games += " " + g.getAsJsonObject().get("name").getAsString() + " (gid " + g.getAsJsonObject().get("gid").getAsString() + ")";
            }
        }
        requests.add(path + ": " + answer.get("status").getAsString() + games);
        byte[] out;
        try {
            out = AesCrypto.encrypt(answer.toString().getBytes(StandardCharsets.UTF_8), deviceId == null ? "" : deviceId);
        } catch (Exception e) {
            throw new IOException(e);
        }
        reply(ex, 200, "text/plain; charset=utf-8", out);
    }

    /** The feedback page: the one the app bundles (src/main/assets/html/feedback/index_chs.html), plain HTML. */
    private void page(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestURI().getPath() + ": page");
        reply(ex, 200, "text/html; charset=utf-8", page);
    }

    /**
     * What the feedback page and QoSHelper ask: an upload token, the feedback list and conversations under "feedback",
     * rating and attitude (answered ok), and QoS: a POST applies it for the servers it names, a DELETE cancels an id
     * this server gave.
     */
    private JsonObject feedbackPageCall(HttpExchange ex, String path, String deviceId) throws Exception {
        JsonObject feedback = data.getAsJsonObject("feedback");
        JsonObject answer = status("ok");
        if (path.equals("/v4/fp/token")) {
            answer.addProperty("token", UUID.randomUUID().toString());
        } else if (path.equals("/v4/feedback2")) {
            answer.add("result", feedback.get("list"));
        } else if (path.startsWith("/v4/feedback2/star/") || path.startsWith("/v4/feedback2/attitude/")) {
            return answer;
        } else if (path.startsWith("/v4/feedback2/")) {
            JsonElement talk = feedback.getAsJsonObject("conversations").get(path.substring("/v4/feedback2/".length()));
            if (talk == null) {
                return status("bad param");
            }
            answer = talk.getAsJsonObject().deepCopy();
            answer.addProperty("status", "ok");
        } else if (ex.getRequestMethod().equals("DELETE")) {
            answer.addProperty("qos_result", qosIds.remove(String.valueOf(query(ex, "id"))) ? "success" : "failed");
        } else {
            JsonArray servers = new JsonArray();
            for (JsonElement s : JsonParser.parseString(decrypt(ex, deviceId)).getAsJsonObject().getAsJsonArray("server")) {
                servers.add(s.getAsJsonObject().get("ip"));
            }
            String id = UUID.randomUUID().toString();
            qosIds.add(id);
            answer.addProperty("qos_result", "success");
            answer.addProperty("id", id);
            answer.addProperty("public_ip", "127.0.0.1");
            answer.add("server", servers);
            answer.add("available_duration", data.getAsJsonObject("qos").get("available_duration"));
        }
        return answer;
    }

    private JsonObject auth(HttpExchange ex) {
        String user = ex.getRequestHeaders().getFirst("UserId");
        if (user == null || !data.getAsJsonArray("users").contains(new com.google.gson.JsonPrimitive(user))) {
            return status("invalid token");
        }
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        ex.getResponseHeaders().set("Ntes-UU", session);
        JsonObject answer = status("ok");
        answer.addProperty("account", user);
        answer.addProperty("gacc_code", UUID.nameUUIDFromBytes((user + session).getBytes(StandardCharsets.UTF_8)).toString());
        return answer;
    }

    private JsonObject games(String body) {
        JsonArray installed = body.isEmpty() ? new JsonArray() : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("whitelist");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("games")) {
            JsonObject game = e.getAsJsonObject();
            if (installed != null && matchesAny(game, installed)) {
                list.add(game);
            }
        }
        JsonObject answer = status("ok");
        answer.add("list", list);
        return answer;
    }

    private static boolean matchesAny(JsonObject game, JsonArray installed) {
        for (JsonElement p : installed) {
            String pkg = p.getAsString();
            if (game.getAsJsonArray("package").contains(p)) {
                return true;
            }
            for (JsonElement prefix : game.getAsJsonArray("package_prefix")) {
                if (pkg.startsWith(prefix.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject acc(String gid) {
        for (JsonElement e : data.getAsJsonArray("games")) {
            if (e.getAsJsonObject().get("gid").getAsString().equals(gid)) {
                JsonObject answer = data.getAsJsonObject("acc").deepCopy();
                answer.addProperty("status", "ok");
                return answer;
            }
        }
        return status("bad param");
    }

    /** A feedback as it arrived: the "json" part and the log files of the "file", "file2".. parts, unzipped. */
    public static class Feedback {
        public String json;
        public final java.util.List<String> logs = new java.util.ArrayList<>();

        @Override
        public String toString() {
            return json + " with " + logs.size() + " log file(s)";
        }
    }

    /** Keeps the multipart upload FeedbackLogger sends (parts split at the boundary of its Content-Type). */
    private JsonObject feedback(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = "\r\n" + new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        Feedback feedback = new Feedback();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            byte[] content = part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, headersEnd).contains("name=\"json\"")) {
                feedback.json = new String(content, StandardCharsets.UTF_8).trim();
            } else {
                try (InputStream gz = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(content))) {
                    feedback.logs.add(new String(gz.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        JsonParser.parseString(feedback.json); // a missing or broken json part is answered "bad param"
        feedbacks.add(feedback);
        return status("ok");
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", status);
        return o;
    }

    private static String decrypt(HttpExchange ex, String deviceId) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        return buf.size() == 0 ? "" : new String(AesCrypto.decrypt(buf.toByteArray(), deviceId), StandardCharsets.UTF_8);
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                String[] p = kv.split("=", 2);
                if (p[0].equals(name) && p.length == 2) {
                    return URLDecoder.decode(p[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }
}
