/*
 * Drives UUKit.init and UUKit.feedback against the SDK server. Checks the result codes, the game
 * list, the operation log written under the files directory and what the server received. Each
 * test starts from the fresh UUKit of SdkTestBase with one installed package. Results arrive
 * through callbacks that store into fields, and the tests poll those fields.
 */
package com.netease.uuromsdk;

import android.app.Application;
import android.os.Looper;

import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.model.Game;
import com.netease.uuromsdk.utils.ConfigCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.UUSdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// The SDK on its own, in a plain Application (the one GameHelper.initSdk hands it).
@Config(application = Application.class)
public class UUKitInitTest extends SdkTestBase {
    /**
     * Null until a callback runs; every wait below polls for it to become non-null.
     */
    private Integer code;
    private List<Game> games;

    @Before
    public void setUp() {
        host.Emulator.installPackage(app, "com.tencent.ig", "PUBG Mobile");
    }

    /** What GameHelper.initSdk and AccService do, with the given user id. */
    private void init(String userId) throws Exception {
        kit(userId).init((resultCode, list, msg) -> {
            code = resultCode;
            games = list;
        });
        // At most 500 rounds of 20 ms, about 10 s. Idling the main looper runs any callback posted
        // there.
        for (int i = 0; i < 500 && code == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void initAnswersTheInstalledListedGamesAndLogsIt() throws Exception {
        init("standin-player-0001");
        assertEquals(Integer.valueOf(UUKit.CODE_SUCCESS), code);
        assertEquals(1, games.size());
        assertEquals("1002", games.get(0).gid);
        String log = "";
        // Rereads the log each round, for up to about 2 s, until the second marker line appears.
        for (int i = 0; i < 100 && !log.contains("游戏列表数据合法"); i++) {
            Thread.sleep(20);
            // Only the first file named op-*.log is read; no files, or a missing directory, gives
            // an empty log.
            File[] files = new File(app.getFilesDir(), "feedbacks").listFiles((d, n) -> n.startsWith("op-") && n.endsWith(".log"));
            log = files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        }
        assertTrue(log, log.contains("登录成功") && log.contains("游戏列表数据合法"));
    }

    @Test
    public void feedbackUploadsContentContactAndTheLogs() throws Exception {
        init("standin-player-0001");
        // ConfigCache, whose session id the upload sends, keeps the preferences of the first test's application.
        Field prefs = ConfigCache.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, new PreferenceStore(app));
        // Cleared so that the wait below ends on the feedback callback, not on init's earlier one.
        code = null;
        UUKit.getInstance().feedback("no sound in game", "player@example.com", (resultCode, msg) -> code = resultCode);
        // This wait lasts up to about 5 s and does not idle the main looper.
        for (int i = 0; i < 250 && code == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(Integer.valueOf(UUKit.CODE_SUCCESS), code);
        // Only the first feedback the server recorded is checked, both its JSON and its first log.
        UUSdkServer.Feedback received = server.feedbacks.get(0);
        assertTrue(received.json, received.json.contains("\"content\":\"no sound in game\"") && received.json.contains("\"contact\":\"player@example.com\""));
        assertTrue(received.logs.get(0).contains("登录成功"));
    }

    @Test
    public void aFeedbackTheServerRefusesIsReportedOnce() throws Exception {
        init("standin-player-0001");
        // A path the server has no page for: it answers 404.
        ServerUrls.setHostOverride(server.base() + "/gone");
        // Holds every code reported, so a second report is added to the list instead of
        // overwriting the first.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        UUKit.getInstance().feedback("no sound in game", "player@example.com", (resultCode, msg) -> codes.add(resultCode));
        for (int i = 0; i < 250 && codes.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Extra time in which a duplicate report would arrive, before the list must equal exactly
        // one network error.
        Thread.sleep(200);
        assertEquals(Collections.singletonList(UUKit.CODE_NETWORK_ERROR), codes);
    }

    @Test
    public void initWithTheServerDownGivesNetworkError() throws Exception {
        // The server is stopped before init, so the SDK's first request gets no answer.
        server.stop();
        init("standin-player-0001");
        assertEquals(Integer.valueOf(UUKit.CODE_NETWORK_ERROR), code);
    }

    @Test
    public void initWithAnUnknownUserGivesInvalidToken() throws Exception {
        // Differs from the id the other tests log in with.
        init("someone-else");
        assertEquals(Integer.valueOf(UUKit.CODE_INVALID_TOKEN), code);
    }
}
