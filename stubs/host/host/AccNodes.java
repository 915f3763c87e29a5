// Stand-in for the SDK's acceleration nodes: the UDP echo the Pinger measures and the main-link TCP login, on 127.0.0.1 (data: stubs/data/acc-nodes.json).
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.uuromsdk.utils.Crypto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The echo answers every datagram on ping_port with the same bytes. Each node listens on its port
 * for main-link frames (byte version 1, int type, int length, body ciphered with
 * Crypto.transform keyed "127.0.0.1:port"): login (1) is answered with a response (2), heartbeat (4)
 * is echoed, logout (3) ends the session. A login is refused with 40000 for an account not listed
 * under "accounts" or with no password, 40001 for an account marked expired, and 40002 for a game
 * of "members_only_games" when the account is not a member.
 */
public class AccNodes {
    private final JsonObject data;
    private final DatagramSocket echo;
    private final List<ServerSocket> nodes = new ArrayList<>();
    private final AtomicInteger nextSession = new AtomicInteger(1);
    /** Open sessions: session id to "account game". */
    public final Map<Integer, String> sessions = new ConcurrentHashMap<>();
    /** What the nodes did, in order, e.g. "node-1 login standin-player-0001 game 1002: 0". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    public AccNodes(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        echo = new DatagramSocket(new InetSocketAddress(loopback, data.get("ping_port").getAsInt()));
        for (var node : data.getAsJsonArray("nodes")) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(loopback, node.getAsJsonObject().get("port").getAsInt()));
            nodes.add(server);
        }
    }

    public AccNodes start() {
        thread("echo", this::echo);
        for (int i = 0; i < nodes.size(); i++) {
            String id = data.getAsJsonArray("nodes").get(i).getAsJsonObject().get("id").getAsString();
            ServerSocket server = nodes.get(i);
            thread(id, () -> accept(id, server));
        }
        return this;
    }

    public void stop() {
        running = false;
        echo.close();
        for (ServerSocket server : nodes) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, "acc-node " + name);
        t.setDaemon(true);
        t.start();
    }

    private void echo() {
        byte[] buf = new byte[1500];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                echo.receive(p);
                echo.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                events.add("ping echoed to port " + p.getPort());
            } catch (IOException e) {
                return;
            }
        }
    }

    private void accept(String id, ServerSocket server) {
        while (running) {
            try {
                Socket s = server.accept();
                thread(id + " link", () -> serve(id, s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(String id, Socket s) {
        String key = "127.0.0.1:" + s.getLocalPort();
        int session = -1;
        try (s; DataInputStream in = new DataInputStream(s.getInputStream());
             DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            while (running) {
                if (in.read() != 1) {
                    break;
                }
                int type = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                JsonObject frame = JsonParser.parseString(Crypto.transform(body, key)).getAsJsonObject();
                if (type == 1) {
                    JsonObject answer = login(frame, session);
                    if (answer.get("result").getAsInt() == 0) {
                        session = answer.get("session_id").getAsInt();
                    }
                    events.add(id + " login " + frame.get("username").getAsString() + " game "
                            + (frame.has("game_id") ? frame.get("game_id").getAsString() : "-") + ": "
                            + (answer.has("error_code") ? answer.get("error_code").getAsInt() : 0));
                    write(out, 2, answer.toString(), key);
                } else if (type == 4) {
                    write(out, 4, frame.toString(), key);
                } else if (type == 3) {
                    events.add(id + " logout " + frame.get("username").getAsString());
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            events.add(id + " link closed: " + e);
        } finally {
            if (session > 0) {
                sessions.remove(session);
            }
        }
    }

    private JsonObject login(JsonObject request, int current) {
        JsonObject answer = new JsonObject();
        String user = request.has("username") ? request.get("username").getAsString() : "";
        JsonObject account = data.getAsJsonObject("accounts").getAsJsonObject(user);
        int error = 0;
        if (account == null || !request.has("password") || request.get("password").getAsString().isEmpty()) {
            error = 40000;
        } else if (account.has("expired") && account.get("expired").getAsBoolean()) {
            error = 40001;
        } else if (request.has("game_id")
                && data.getAsJsonArray("members_only_games").contains(request.get("game_id"))
                && !(account.has("member") && account.get("member").getAsBoolean())) {
            error = 40002;
        }
        if (error != 0) {
            answer.addProperty("result", 1);
            answer.addProperty("error_code", error);
            return answer;
        }
        int session = request.has("session_id") && sessions.containsKey(request.get("session_id").getAsInt())
                ? request.get("session_id").getAsInt() : current > 0 ? current : nextSession.getAndIncrement();
        sessions.put(session, user + " " + (request.has("game_id") ? request.get("game_id").getAsString() : "-"));
        answer.addProperty("result", 0);
        answer.addProperty("session_id", session);
        answer.addProperty("dual_channel_on", 0);
        return answer;
    }

    private static void write(DataOutputStream out, int type, String body, String key) throws IOException {
        byte[] bytes = Crypto.transform(body, key);
        out.write(1);
        out.writeInt(type);
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
    }
}
