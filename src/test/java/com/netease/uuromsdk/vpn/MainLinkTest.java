/*
 * Plays a node over a loopback socket to test how MainLink reads its login response. loginAnswered
 * starts a link, reads the login frame the link sends, and writes back a type 2 frame whose body
 * is encrypted with Crypto.transform, split into two writes. It then reports the listener's first
 * call as text. The tests check that a valid body logs in with its session id, and that empty or
 * non-JSON bodies give error 1.
 */
package com.netease.uuromsdk.vpn;

import android.app.Application;

import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.model.Acc;
import com.netease.uuromsdk.utils.AppContext;
import com.netease.uuromsdk.utils.Crypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/** The main link's login against a node played by the test, which shapes the login response frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainLinkTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private ServerSocket node;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        new PreferenceStore(app).putEncryptedString("account", "standin-player-0001")
                .putEncryptedString("gacc_code", "secret1").commit();
        // Port 0 takes a free port, and backlog 1 is enough because each call accepts only one
        // link.
        node = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws Exception {
        node.close();
    }

    /**
     * Starts a link, answers its login with a type 2 frame holding body, sent as two TCP segments
     * split after firstBytes, and gives the listener's first call.
     */
    private String loginAnswered(String body, int firstBytes) throws Exception {
        // Cleared so that the returned call comes from this link, not an earlier one in the same
        // test.
        calls.clear();
        Acc acc = new Acc();
        // The link connects to the node socket's own address and port.
        acc.ip = node.getInetAddress().getHostAddress();
        acc.port = node.getLocalPort();
        MainLink link = new MainLink(acc, "1002", false, new MainLink.Listener() {
            @Override
            public void onLoggedIn(int sessionId, boolean encrypted, char key, String method, boolean dualChannel) {
                calls.add("logged in " + sessionId);
            }

            @Override
            public void onDisconnected(MainLink mainLink) {
                calls.add("disconnected");
            }

            @Override
            public void onError(MainLink mainLink, int error) {
                calls.add("error " + error);
            }
        });
        link.start();
        try (Socket s = node.accept()) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            // Reads the login frame: one byte, an int, then an int length and that many body
            // bytes, none of which is checked.
            in.readByte();
            in.readInt();
            in.readFully(new byte[in.readInt()]);
            // Keyed by the node's address and port, written as "ip:port".
            byte[] bytes = Crypto.transform(body, acc.ip + ":" + acc.port);
            // 9 header bytes: 1 for the leading byte, 4 for the type and 4 for the body length,
            // the same layout as the login frame read above.
            byte[] frame = ByteBuffer.allocate(9 + bytes.length).put((byte) 1).putInt(2).putInt(bytes.length).put(bytes).array();
            OutputStream out = s.getOutputStream();
            // With firstBytes 3, the first segment ends inside the type; with 9, it holds the
            // whole header and the body follows alone.
            out.write(frame, 0, firstBytes);
            out.flush();
            // The pause keeps the two writes apart, so the link has to read a partial frame and
            // wait for the rest.
            Thread.sleep(300);
            // For an empty body with firstBytes 9, this writes nothing, so the whole frame went
            // out in the first write.
            out.write(frame, firstBytes, frame.length - firstBytes);
            out.flush();
            // Waits up to about 2 s for the first listener call.
            for (int i = 0; i < 100 && calls.isEmpty(); i++) {
                Thread.sleep(20);
            }
            // The link is stopped inside the try, before the socket closes.
            link.stop();
        }
        // Returning "no call" turns a timeout into a failed equality rather than an exception.
        return calls.isEmpty() ? "no call" : calls.get(0);
    }

    @Test
    public void aLoginResponseWhoseHeaderArrivesInPiecesLogsIn() throws Exception {
        assertEquals("logged in 7", loginAnswered("{\"result\":0,\"session_id\":7}", 3));
    }

    @Test
    public void anEmptyOrUnreadableLoginResponseIsALoginError() throws Exception {
        assertEquals("error 1", loginAnswered("", 9));
        assertEquals("error 1", loginAnswered("<html>busy</html>", 9));
    }
}
