/*
 * Keeps one TCP connection to the account's ip:port, logs in over it with stored credentials,
 * sends timestamp frames at a fixed interval and rebuilds the connection when it fails. start()
 * creates the HandlerThread and a first InitThread. Each InitThread makes the Handler on that
 * looper, connects and protects the socket, starts a ReadThread, sends the login frame and
 * schedules the login check and the heartbeat. The ReadThread turns framed replies into Listener
 * callbacks and calls reconnect() when reading ends while still running and not logged in. stop()
 * clears running, which every thread checks, and posts disconnect() to the handler for logout and
 * teardown.
 */
package com.netease.uuromsdk.vpn;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.Logger;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.common.SdkConfig;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.model.Acc;
import com.netease.uuromsdk.utils.AppContext;
import com.netease.uuromsdk.utils.Crypto;
import com.netease.uuromsdk.utils.ErrorReporter;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.NetworkBinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maintains the main link socket: login, heartbeat and reconnect.
 */

public class MainLink {
    /**
     * Read decrypted from PreferenceStore once, in the constructor. start() does nothing if either
     * is null. Both go into the login body; only the username goes into the logout body.
     */
    private String username;
    private String password;
    /**
     * Replaced by each InitThread and set to null by closeSocket(). While it is null, send()
     * returns false.
     */
    private Socket socket;
    /**
     * Stays -1 until a successful login reply stores the server's id, and login error 5 resets it
     * to -1. LoginRequest sends it only when it is positive, and reconnect() reports error 7
     * rather than onDisconnected while it is -1.
     */
    int sessionId = -1;
    /**
     * Incremented by each reconnect() that gets past the running check. disconnect() resets it to
     * 0.
     */
    private int reconnectTimes = 0;
    private String gameId;
    /**
     * Cleared when a login reply has no encrypt_method, so later login requests leave out
     * tcp_proxy_encrypt_on.
     */
    private boolean encryptOn;
    /**
     * When true, each InitThread binds its socket to the next link type and each login asks for
     * dual_channel_on. A reply with dual_channel_on 0 clears it for the rest of this object's
     * life.
     */
    private boolean dualChannel = true;
    private Acc account;
    private Listener listener;
    /**
     * Volatile because start() and stop() write it on caller threads while the heartbeat,
     * InitThread and ReadThread read it.
     */
    volatile boolean running = false;
    private ReadThread readThread;
    InitThread initThread;
    /**
     * Created by InitThread on handlerThread's looper. It runs the heartbeat, the login check and
     * disconnect().
     */
    Handler handler;
    private HandlerThread handlerThread;
    /**
     * Set by reconnect() before its one-second wait and cleared by the new InitThread once its
     * login send finishes or fails. While it is set, any further reconnect() call returns at once.
     */
    private volatile boolean connecting = false;
    /**
     * Advanced by nextLinkType() before each bind, so the first InitThread uses 2, the next 3,
     * then 1.
     */
    private int linkType = 1;
    /**
     * Set by login error 5. From then on reconnect() reports onDisconnected instead of error 7.
     */
    private boolean kicked = false;
    /**
     * True only after a successful login reply was delivered. The ReadThread uses it to decide
     * whether to reconnect when reading stops.
     */
    private volatile boolean loggedIn = false;
    /**
     * On a good send the heartbeat reposts itself; on a failed one it calls reconnect(). The check
     * task is posted 5 s after each login send.
     */
    private Runnable keepAliveTask = new HeartbeatTask(this);
    private Runnable checkTask = new LoginCheckTask(this);

    /**
     * @param acc        代理节点
     * @param gameId     游戏id
     * @param encryptOn  开启tcp混淆
     * @param listener   状态监听
     */
    MainLink(Acc acc, String gameId, boolean encryptOn, Listener listener) {
        this.account = acc;
        this.gameId = gameId;
        this.encryptOn = encryptOn;
        // Credentials are read only here, so values stored later reach only a new MainLink.
        PreferenceStore preferenceStore = new PreferenceStore(AppContext.getContext());
        this.username = preferenceStore.getDecryptedString("account", null);
        this.password = preferenceStore.getDecryptedString("gacc_code", null);
        this.listener = listener;
    }

    /**
     * Big-endian decode of the first four bytes. {0x00,0x00,0x01,0x02} gives 258. Each mask strips
     * the sign extension of the byte promotion, so a low byte of 0xFF adds 255 rather than making
     * the result -1.
     */
    private int bytesToInt(byte[] bytes) {
        int addr = bytes[3] & 0xFF;
        addr |= ((bytes[2] << 8) & 0xFF00);
        addr |= ((bytes[1] << 16) & 0xFF0000);
        addr |= ((bytes[0] << 24) & 0xFF000000);
        return addr;
    }

    /**
     * Loops until length bytes are read, or returns a shorter array if the stream ends first;
     * callers detect that by comparing lengths. Each read takes at most 8192 bytes, so a
     * 20000-byte body needs at least three reads.
     */
    private byte[] readBody(InputStream is, int length) throws IOException {
        if (length < 0) {
            // Raised here, not by the array allocation, so the ReadThread's catch turns a negative
            // announced length into a skipped frame.
            throw new NegativeArraySizeException(String.valueOf(length));
        }
        byte[] chunk = new byte[8192];
        // The initial capacity is capped at 8192, so a large announced length allocates nothing up
        // front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
        int remaining = length;
        while (remaining > 0) {
            int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n == -1) {
                break;
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Inverse of bytesToInt: 258 becomes {0,0,1,2}.
     */
    private byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[0] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * Writes and flushes a whole frame on the calling thread. It returns false when there is no
     * socket, the socket is closed or its output is shut down, or the write throws. The heartbeat
     * reconnects on false, and InitThread then skips the heartbeat.
     */
    final boolean send(byte[] data) {
        OutputStream os;
        if (socket == null) {
            return false;
        }
        try {
            if (socket.isClosed() || socket.isOutputShutdown()) {
                return false;
            }
            os = socket.getOutputStream();
            os.write(data);
            os.flush();
            return true;
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Cycles 1→2→3→1; any value other than 1 or 2 also goes back to 1.
     */
    private int nextLinkType() {
        if (linkType == 1) {
            linkType = 2;
        } else if (linkType == 2) {
            linkType = 3;
        } else {
            linkType = 1;
        }
        return linkType;
    }

    /**
     * Type 4 frame whose JSON body carries the current epoch milliseconds as a string. The
     * heartbeat sends it.
     */
    final byte[] buildTimestampPacket() {
        String data = "{ \"timestamp\":" + "\"" + System.currentTimeMillis() + "\"}";
        Packet packet = new Packet(4, data);
        return packet.encode();
    }

    /**
     * Runs on the handler thread, posted by stop(). The logout goes out before the socket closes.
     * Clearing all callbacks drops any pending heartbeat or check so nothing reposts or
     * reconnects. Nulling the listener silences the ReadThread's reports. Quitting handlerThread
     * ends its looper last, after this task.
     */
    private void disconnect() {
        send(buildLogoutPacket());
        handler.removeCallbacksAndMessages(null);
        if (readThread != null) {
            readThread.requestStop();
            readThread = null;
        }
        if (initThread != null) {
            initThread = null;
        }
        closeSocket();
        listener = null;
        reconnectTimes = 0;
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**
     * Type 1 frame holding LoginRequest's JSON.
     */
    private byte[] buildLoginPacket() {
        LoginRequest loginRequest = new LoginRequest();

        String data = loginRequest.toJson();
        Packet packet = new Packet(1, data);
        return packet.encode();
    }

    /**
     * Type 3 frame carrying only the username.
     */
    private byte[] buildLogoutPacket() {
        String data = "{ \"username\":" + "\"" + username + "\"}";
        Packet packet = new Packet(3, data);
        return packet.encode();
    }

    /**
     * Called from the heartbeat, the session check, the read thread and InitThread. It tears down
     * the socket and reader, reports, waits 1 s on the calling thread, then starts a fresh
     * InitThread. Synchronized, so a second caller waits and then finds connecting set.
     */
    final synchronized void reconnect() {
        // Another reconnect already holds an InitThread that has not finished its login send.
        if (connecting) {
            return;
        }
        // Removes the heartbeat so it does not fire against the socket being closed.
        if (handler != null) {
            handler.removeCallbacks(keepAliveTask);
        }
        if (readThread != null) {
            readThread.requestStop();
            readThread = null;
        }
        if (initThread != null) {
            initThread = null;
        }
        // The socket is closed even when not running, so a stop during a failure still tears down.
        closeSocket();
        if (!running) {
            return;
        }
        reconnectTimes++;
        Logger.log("reconnectTimes:" + reconnectTimes);
        Logger.log("session_id: " + sessionId);
        // Error 7 means the link dropped before any session was granted and the server did not
        // send error 5; every other drop is onDisconnected.
        if (listener != null && sessionId == -1 && running && !kicked) {
            listener.onError(this, 7);
        } else if (listener != null) {
            listener.onDisconnected(this);
        }
        if (running) {
            initThread = new InitThread();

            try {
                // Set before the wait so that callers queued on this lock return as soon as they
                // get in.
                connecting = true;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                initThread.start();
            } catch (IllegalThreadStateException e) {
                connecting = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once. Clearing running stops the heartbeat, InitThread and read loop at their
     * next check. Teardown is posted, so it runs on the handler thread after any work already
     * queued. If no handler exists yet, nothing is posted.
     */
    public void stop() {
        Logger.log("mainlink close");
        running = false;
        if (handler != null) {
            handler.post(() -> disconnect());
        }
    }

    String getIp() {
        return account.ip;
    }

    public int getPort() {
        return account.port;
    }

    int getReconnectTimes() {
        return reconnectTimes;
    }

    /**
     * Errors from shutdown and close are ignored, and the field is always set to null. Closing
     * makes a ReadThread blocked in read() leave with an IOException.
     */
    public void closeSocket() {
        try {
            if (socket != null) {
                socket.shutdownInput();
                socket.shutdownOutput();
            }
        } catch (IOException ignore) {
        }
        try {
            if (socket != null && !socket.isClosed()) {
                Logger.log("close socket");
                socket.close();
            }
        } catch (IOException | NullPointerException e) {
        }
        socket = null;
    }

    /**
     * One connection attempt; any failure leads back into reconnect().
     */
    class InitThread extends Thread {
        private InitThread() {
        }

        @Override
        public void run() {
            super.run();
            try {
                if (!running) {
                    return;
                }
                Logger.log("InitSocketThread start()");
                // Without a live looper there is nowhere to run the check and heartbeat, so the
                // attempt ends quietly.
                if (handlerThread == null || handlerThread.getLooper() == null) {
                    return;
                }
                handler = new Handler(handlerThread.getLooper());
                socket = new Socket();
                // Binds to an ephemeral local port before the network binding and the connect.
                socket.bind(null);
                if (dualChannel) {
                    // Each attempt advances the link type, so successive reconnects try different
                    // networks. A failed availability check or bind is ignored, and the socket
                    // connects unbound.
                    int type = nextLinkType();
                    if (NetworkBinder.isNetworkAvailable(type) && NetworkBinder.bindSocket(type, socket)) {
                        Logger.log("Bind mainlink socket to type " + type);
                    }
                }
                // A protection failure is only logged; the connect goes ahead.
                if (!ProxyManage.protectSocket(socket)) {
                    FeedbackLogger.getInstance().logError("BOOST", "Mainlink protect failed");
                }
                // Times out after 2000 ms. Any failure throws into the catch below.
                socket.connect(new InetSocketAddress(getIp(), getPort()), 2000);
                // The reader starts before the login send, so the reply can never arrive unread.
                readThread = new ReadThread(socket);
                readThread.start();
                boolean result = send(buildLoginPacket());
                // The check is posted whether or not the send worked.
                handler.postDelayed(checkTask, 5000L);
                if (result) {
                    try {
                        // connecting stays set for this second, so reconnect() calls made
                        // meanwhile return without effect.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    connecting = false;
                    Logger.log("main_link write login success.");
                    //heart beat
                    handler.postDelayed(keepAliveTask, SdkConfig.keepAliveDuration);
                } else {
                    connecting = false;
                }
            } catch (IOException | NullPointerException | IllegalThreadStateException | ClassCastException e) {
                e.printStackTrace();
                connecting = false;
                closeSocket();
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                reconnect();
            }
        }
    }

    /**
     * Needs both stored credentials; otherwise it logs an error and returns. A call while already
     * running does nothing.
     */
    public void start(){
        FeedbackLogger.getInstance().logInfo("BOOST", "\u542f\u52a8 mainlink");
        if (username == null || password == null) {
            FeedbackLogger.getInstance().logError("BOOST", "Mainlink \u542f\u52a8\u53c2\u6570\u5f02\u5e38");
            return;
        }
        if (!running) {
            running = true;
            handlerThread = new HandlerThread("mainlink");
            handlerThread.start();
            initThread = new InitThread();
            initThread.start();
        }
    }

    /**
     * Error codes used here: 1 to 6 for login failures, 7 for a drop before any session, 8 for a
     * malformed or short frame.
     */
    interface Listener {
        void onLoggedIn(
                int sessionId, boolean encrypted, char key, String method, boolean dualChannel
        );

        void onDisconnected(MainLink mainLink);

        void onError(MainLink mainLink, int error);
    }

    private final class Packet {
        private int type;
        private String body;

        Packet(int type, String body) {
            this.type = type;
            this.body = body;
        }

        // Frame: 1-byte version, 4-byte type, 4-byte length, encrypted body
        byte[] encode() {
            // The body goes through Crypto.transform, keyed by the "ip:port" string; the
            // ReadThread uses the same key on replies. A 10-byte result makes a 19-byte frame:
            // 0x01, the type, 0,0,0,10, then the body.
            byte[] bodyBytes = Crypto.transform(body, getIp() + ":" + getPort());
            byte[] head = new byte[1];
            head[0] = 1;
            byte[] type = intToBytes(this.type);
            byte[] bodyLength = intToBytes(bodyBytes.length);
            byte[] allData = new byte[head.length + type.length + bodyLength.length + bodyBytes.length];

            System.arraycopy(head, 0, allData, 0, head.length);
            System.arraycopy(type, 0, allData, head.length, type.length);
            System.arraycopy(bodyLength, 0, allData, head.length + type.length, bodyLength.length);
            System.arraycopy(bodyBytes, 0, allData, head.length + type.length + bodyLength.length, bodyBytes.length);

            return allData;
        }
    }

    private final class LoginRequest {
        String toJson() {
            JSONObject serializeData = new JSONObject();
            try {
                serializeData.put("username", username);
                serializeData.put("password", password);
                // Once a login has succeeded, later reconnect logins carry the server's session
                // id.
                if (sessionId > 0) {
                    serializeData.put("session_id", sessionId);
                }
                // game_id is sent only when it is a non-empty string.
                if (ValidationUtils.allStringsNotEmpty(gameId)) {
                    serializeData.put("game_id", gameId);
                }
                if (encryptOn) {
                    serializeData.put("tcp_proxy_encrypt_on", 1);
                }
                if (dualChannel) {
                    serializeData.put("dual_channel_on", 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
            return serializeData.toString();
        }
    }

    /**
     * Fields missing from the reply keep Java defaults, so a reply without "result" reads as
     * result 0 and takes the success path.
     */
    private static final class LoginResponse {
        @Expose
        @SerializedName("result")
        public int result;
        @Expose
        @SerializedName("error_code")
        int errorCode;
        @Expose
        @SerializedName("session_id")
        int sessionId;
        @Expose
        @SerializedName("encrypt_key")
        char encryptKey;
        @Expose
        @SerializedName("encrypt_method")
        String encryptMethod;
        @Expose
        @SerializedName("dual_channel_on")
        int dualChannelOn;
    }

    private class ReadThread extends Thread {
        private Socket socket;
        private boolean stopped = false;

        ReadThread(Socket socket) {
            this.socket = socket;
        }

        /**
         * The flag is checked only after read() returns, so a blocked reader stops once data
         * arrives or the socket closes.
         */
        public void requestStop() {
            stopped = true;
        }

        @Override
        public void run() {
            super.run();
            // Stays -1 only when the last read hit end of stream, which the check after the loop
            // relies on.
            int len = -1;
            InputStream is;

            if (socket != null) {
                Logger.log("ReadThread start()");
                try {
                    is = socket.getInputStream();
                    // Each frame starts with a one-byte version read here, then 4-byte type,
                    // 4-byte length and body.
                    byte[] version = new byte[1];
                    if (socket.isClosed()) {
                        Logger.log("mSocket is closed");
                    }
                    if (socket.isInputShutdown()) {
                        Logger.log("mSocket is isInputShutdown()");
                    }
                    if (!running) {
                        Logger.log("mSocket mRunning false");
                    }
                    while (!socket.isClosed() && !socket.isInputShutdown() && running) {
                        len = is.read(version);
                        // A read of -1 or a stop request ends the loop. After a stop request,
                        // loggedIn keeps its value.
                        if (len == -1 || stopped) {
                            break;
                        }
                        if (version[0] == 1) {
                            if (len > 0) {
                                // The 4-byte type may arrive over several reads; if the stream
                                // ends first, error 8 is reported and the next read ends the loop.
                                byte[] type = readBody(is, 4);
                                if (type.length != 4) {
                                    if (listener != null && running) {
                                        loggedIn = false;
                                        listener.onError(MainLink.this, 8);
                                    }
                                    continue;
                                }
                                // Type 2 is the login reply; frames of any other type are read in
                                // full and ignored.
                                int intType = bytesToInt(type);
                                byte[] length = readBody(is, 4);
                                if (length.length != 4) {
                                    if (listener != null && running) {
                                        loggedIn = false;
                                        listener.onError(MainLink.this, 8);
                                    }
                                    continue;
                                }
                                int intLength = bytesToInt(length);
                                byte[] buffer;
                                // A negative announced length or an OutOfMemoryError drops the
                                // frame without any report.
                                try {
                                    buffer = readBody(is, intLength);
                                } catch (OutOfMemoryError | NegativeArraySizeException ignore) {
                                    ignore.printStackTrace();
                                    continue;
                                }

                                // A body shorter than announced falls through to error 8.
                                if (buffer.length == intLength) {
                                    String body = Crypto.transform(buffer, getIp() + ":" + getPort());
                                    // Login response type
                                    if (intType == 2) {
                                        Gson gson = new Gson();
                                        LoginResponse loginResponse = null;
                                        try {
                                            loginResponse = gson.fromJson(body, LoginResponse.class);
                                        } catch (JsonSyntaxException e) {
                                            e.printStackTrace();
                                        }
                                        // An empty or unreadable body stays null and is an unknown
                                        // login error below.
                                        if (loginResponse != null && loginResponse.result == 0) {
                                            // The server's session id is kept even when no
                                            // listener is attached.
                                            sessionId = loginResponse.sessionId;

                                            if (loginResponse.encryptMethod == null) {
                                                encryptOn = false;
                                            }
                                            if (loginResponse.dualChannelOn == 0) {
                                                dualChannel = false;
                                            }

                                            // loggedIn becomes true only when a running listener
                                            // receives the result.
                                            if (listener != null && running) {
                                                loggedIn = true;
                                                listener.onLoggedIn(
                                                        sessionId,
                                                        encryptOn,
                                                        loginResponse.encryptKey,
                                                        loginResponse.encryptMethod,
                                                        dualChannel
                                                );
                                            }
                                        } else {
                                            loggedIn = false;
                                            if (listener != null && running) {
                                                // Server code → listener error: 400→3, 4→2, 40000→4,
                                                // 40001→5, 40002→6, anything else or no response
                                                // → 1 with the body logged.
                                                switch (loginResponse != null ? loginResponse.errorCode : -1) {
                                                    case 400:
                                                        listener.onError(MainLink.this, 3);
                                                        break;
                                                    case 4:
                                                        listener.onError(MainLink.this, 2);
                                                        break;
                                                    // Code 5 reports nothing. It clears the session and
                                                    // sets kicked, so the next reconnect() logs in
                                                    // without a session id and reports onDisconnected.
                                                    case 5:
                                                        sessionId = -1;
                                                        kicked = true;
                                                        break;
                                                    case 40000:
                                                        listener.onError(MainLink.this, 4);
                                                        break;
                                                    case 40001:
                                                        listener.onError(MainLink.this, 5);
                                                        break;
                                                    case 40002:
                                                        listener.onError(MainLink.this, 6);
                                                        break;
                                                    default:
                                                        FeedbackLogger.getInstance().logError("BOOST", "\u767b\u5f55\u672a\u77e5\u9519\u8bef: " + body);
                                                        listener.onError(MainLink.this, 1);
                                                }
                                            }
                                        }
                                    }
                                    continue;
                                }
                                if (listener != null && running) {
                                    loggedIn = false;
                                    listener.onError(MainLink.this, 8);
                                }
                                continue;
                            }
                            continue;
                        }
                        // Any version byte other than 1 reports error 8. The next byte is then
                        // read as a new version.
                        if (listener != null && running) {
                            loggedIn = false;
                            listener.onError(MainLink.this, 8);
                        }
                    }
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (running && !loggedIn) {
                        reconnect();
                    }
                    return;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return;
                }
                // End of stream always clears loggedIn, so a running link then reconnects below.
                if (len == -1) {
                    loggedIn = false;
                    Logger.log("read length -1");
                }
                if (running && !loggedIn) {
                    reconnect();
                }
            }
        }
    }
}
