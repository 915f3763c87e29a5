/*
 * Runs UUKit.start, close and getDelays, and the Pinger, against node servers built from
 * acc-nodes.json, with the test playing the system's part. run() creates and drives UUVpnService,
 * reports it to ActivityManager as running, and accepts the VPN permission dialog. Each test
 * begins after init has stored the game list. Teardown closes every acceleration and waits for the
 * service to stop before the nodes go down.
 */
package com.netease.uuromsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.uuromsdk.activity.TranslucentActivity;
import com.netease.uuromsdk.common.SdkConfig;
import com.netease.uuromsdk.model.Game;
import com.netease.uuromsdk.ping.AbstractPinger;
import com.netease.uuromsdk.ping.Pinger;
import com.netease.uuromsdk.vpn.UUVpnService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.AccNodes;
import host.Emulator;
import host.ShadowVpnBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// A plain Application: the test makes UUKit's calls itself, as GameHelper.initSdk and AccService do.
@Config(application = Application.class)
public class UUKitStartTest extends SdkTestBase {
    private AccNodes nodes;
    /**
     * Non-null only while run() holds a created service; run() sets it back to null once the
     * service stops itself.
     */
    private ServiceController<UUVpnService> vpn;
    private Integer code;
    private String message;
    private List<Game> games;

    @Before
    public void setUp() throws Exception {
        nodes = new AccNodes(new File("stubs/data/acc-nodes.json")).start();
        Emulator.installPackage(app, "com.tencent.ig", "PUBG Mobile");
        // The callback only stores the list; run() then waits until the list is non-null.
        kit("standin-player-0001").init((resultCode, list, msg) -> games = list);
        run(() -> games != null);
    }

    @After
    public void tearDown() throws InterruptedException {
        UUKit.getInstance().close();
        // close() comes first, so that the wait can see the service stop itself.
        run(() -> vpn == null);
        // The closing VPN's check runs 1 s after the stop, before a user's next start would.
        Thread.sleep(1100);
        // The nodes go down last, after the closing VPN's check has had time to run.
        nodes.stop();
    }

    private Game game(String gid) {
        for (Game g : games) {
            if (g.gid.equals(gid)) {
                return g;
            }
        }
        // The message lists the loaded games, to show why the lookup failed.
        throw new AssertionError("no game " + gid + " in " + games);
    }

    /** Runs the main looper and plays the system's part for the VPN service until the condition holds. */
    private void run(BooleanSupplier until) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 500 rounds of 20 ms, about 10 s; the loop ends early once the condition holds.
        // It never fails on its own, so callers assert after it.
        for (int i = 0; i < 500 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each start intent the SDK sent is taken from the queue exactly once.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                if (vpn == null) {
                    // Only the first intent builds and creates the service; later intents go to
                    // that same instance.
                    vpn = Robolectric.buildService(UUVpnService.class, started).create();
                    ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                    info.service = new ComponentName(app, UUVpnService.class);
                    info.started = true;
                    // From here on, ActivityManager lists the service as running, as it would on a
                    // device.
                    shadowOf(am).setServices(Collections.singletonList(info));
                }
                // The round counter serves as the start id, so each delivery gets a different one.
                vpn.withIntent(started).startCommand(0, i);
            }
            Intent launched = shadowOf(app).getNextStartedActivity();
            // Intents without a component are skipped; only explicit launches are built as
            // TranslucentActivity.
            if (launched != null && launched.getComponent() != null) {
                // The user accepts the system's VPN dialog that TranslucentActivity opens.
                ShadowActivity activity = shadowOf(Robolectric.buildActivity(TranslucentActivity.class, launched).setup().get());
                activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            }
            // Once the service stops itself, it is destroyed and taken off the running list, so
            // the next start builds a fresh one.
            if (vpn != null && shadowOf(vpn.get()).isStoppedBySelf()) {
                vpn.destroy();
                vpn = null;
                shadowOf(am).setServices(new ArrayList<>());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void start(Game game) {
        // Cleared so the wait ends on this start's callback rather than an earlier one.
        code = null;
        UUKit.getInstance().start(game, (c, msg) -> {
            code = c;
            message = msg;
        });
        run(() -> code != null);
    }

    @Test
    public void startLogsInAtTheNodeAndClosingStopsTheVpn() {
        Game game = game("1002");
        start(game);
        assertEquals(message, Integer.valueOf(UUKit.CODE_SUCCESS), code);
        assertEquals("1002", UUKit.getInstance().getAcceleratingGames().get(0).gid);
        assertNotNull(vpn);

        UUKit.getInstance().close(game);
        // Waits for the service to stop itself after the game is closed.
        run(() -> vpn == null);
        assertNull(vpn);
        assertTrue(UUKit.getInstance().getAcceleratingGames().isEmpty());
    }

    @Test
    public void getDelaysOfAnAcceleratingGamePingsItsNode() {
        Game game = game("1002");
        start(game);
        // The array elements are mutable holders the lambda can write to: index 0 gets the code,
        // index 1 the delay.
        Integer[] delay = new Integer[2];
        UUKit.getInstance().getDelays(game, (c, time, msg) -> {
            delay[0] = c;
            delay[1] = time;
        });
        run(() -> delay[0] != null);
        assertEquals(Integer.valueOf(UUKit.CODE_SUCCESS), delay[0]);
        // A delay of 0 also passes; on failure, the message shows the value.
        assertTrue(String.valueOf(delay[1]), delay[1] >= 0);
    }

    @Test
    public void anExcludedAppThatIsNotInstalledStillLeavesTheHostAppOutOfTheVpn() {
        // Cleared so the assertion reads only the VPN that this start establishes.
        ShadowVpnBuilder.established = null;
        SdkConfig.excludedApps = Collections.singletonList("com.example.notinstalled");
        try {
            start(game("1002"));
        } finally {
            // Restored in finally, so a failing start does not leave the exclusion in place for
            // later tests.
            SdkConfig.excludedApps = new ArrayList<>();
        }
        assertEquals(message, Integer.valueOf(UUKit.CODE_SUCCESS), code);
        // The host app's own package must be disallowed, even though the only listed exclusion is
        // not installed.
        assertTrue(ShadowVpnBuilder.established, ShadowVpnBuilder.established.contains("disallow " + app.getPackageName()));
    }

    /** Pings the nodes' echo once with the pinger and asserts that every probe came back. */
    private void pingWithoutLoss(Pinger pinger) {
        // Holds either the Throwable from onError or the result list, whichever arrives first; the
        // wait ends on either one.
        Object[] outcome = new Object[1];
        pinger.setListener(new AbstractPinger.PingListener() {
            @Override
            public void onError(Throwable e) {
                outcome[0] = e;
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(List<AbstractPinger.PingResult> result) {
                outcome[0] = result;
            }
        });
        pinger.start();
        run(() -> outcome[0] != null);
        // An error fails here, with its text as the message.
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof List);
        // Only the first result's lossRate is checked, and it must be exactly 0.
        assertEquals(0f, ((List<AbstractPinger.PingResult>) outcome[0]).get(0).lossRate, 0f);
    }

    private Pinger echoPinger() {
        // A new Pinger for each call, so the socket replaced in one test never reaches another.
        return new Pinger().addTarget(new AbstractPinger.PingTarget(InetAddress.getLoopbackAddress(), 9999));
    }

    @Test
    public void aPingerPingsAgainAfterItsFirstRun() {
        Pinger pinger = echoPinger();
        // The second run on the same instance must succeed just as the first did.
        pingWithoutLoss(pinger);
        pingWithoutLoss(pinger);
    }

    @Test
    public void repliesFromTheIpv4CompatibleFormOfTheNodeAddressCount() throws Exception {
        Pinger pinger = echoPinger();
        // The replies arrive from ::127.0.0.1 (0:0:0:0:0:0:7f00:1).
        DatagramSocket compatible = new DatagramSocket() {
            @Override
            public void receive(DatagramPacket p) throws IOException {
                super.receive(p);
                // Only the source address is changed; the payload that super.receive filled in
                // stays as it was.
                p.setAddress(InetAddress.getByAddress(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 127, 0, 0, 1}));
            }
        };
        // The pinger's private socket is swapped in by reflection before start(), so every reply
        // passes through the override above.
        Field socket = AbstractPinger.class.getDeclaredField("socket");
        socket.setAccessible(true);
        socket.set(pinger, compatible);
        pingWithoutLoss(pinger);
    }

    @Test
    public void unreachableNodesFailTheSpeedTestWithoutAVpn() {
        // The nodes are stopped before start, so no node answers the speed test.
        nodes.stop();
        start(game("1002"));
        assertEquals(Integer.valueOf(UUKit.CODE_SPEED_TEST_ERROR), code);
        // No service was ever created, so run() left vpn null.
        assertNull(vpn);
    }
}
