/*
 * Starts AccService the way the panel does, with startForegroundService and the package_name and
 * switch_status extras. It records the EventBus events the service posts: a loading event before
 * each change and a result event after it. The tests cover turning one game on and off, closing
 * all acceleration and then reloading it, and the panel broadcast that opens AccDialog and sends a
 * tracking event.
 */
package com.obbedex.acc;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.netease.uuromsdk.UUKit;
import com.obbedex.acc.event.AccItemLoadingResult;
import com.obbedex.acc.event.AccItemResultEvent;
import com.obbedex.acc.ui.AccDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the panel and the store login send AccService, and what it posts back to the panel. */
@RunWith(RobolectricTestRunner.class)
public class PanelActionsTest extends CoreTestBase {
    private static final String GAME = "com.tencent.ig";

    /**
     * The subscriber methods are public so EventBus can find them, and each event becomes one
     * string so tests can compare whole lines. The list is copy-on-write because the posting and
     * reading threads may differ.
     */
    public static class Events {
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onLoading(AccItemLoadingResult e) {
            seen.add("loading " + e.packageName + " " + e.aimToStartAcc);
        }

        @Subscribe
        public void onResult(AccItemResultEvent e) {
            seen.add("result " + e.packageName + " " + e.aimToStartAcc + " " + e.isSuccess);
        }
    }

    private final Events events = new Events();

    /** The game installed, with its row. */
    private void addGame(String pkg, int switchStatus) {
        install(pkg, "PUBG Mobile");
        addRow(pkg, switchStatus);
    }

    /** As the panel and the login send it: startForegroundService. */
    private void send(String action, int switchStatus) {
        Intent intent = new Intent(app, AccService.class).setAction(action);
        intent.putExtra("package_name", GAME);
        intent.putExtra("switch_status", switchStatus);
        app.startForegroundService(intent);
    }

    /**
     * The default EventBus outlives each test, so unregistering stops this instance from seeing
     * the next test's events.
     */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void aGameSwitchOfThePanelStartsAndStopsItsGame() throws Exception {
        EventBus.getDefault().register(events);
        addGame(GAME, 0);

        send("nemu.intent.action.CONTROL_ACCELERATION_ITEM", 1);
        // A result line reads package, aim (true for a start) and success.
        await("the start result", () -> events.seen.contains("result " + GAME + " true true"));
        assertEquals(Integer.valueOf(1), switches().get(GAME));
        // The loading event must be the first thing posted, before any result.
        assertEquals("loading " + GAME + " true", events.seen.get(0));
        assertNotNull(vpn);
        // A service started with startForegroundService must put up a foreground notification.
        assertNotNull(shadowOf(service()).getLastForegroundNotification());

        send("nemu.intent.action.CONTROL_ACCELERATION_ITEM", 0);
        await("the VPN down", () -> vpn == null);
        assertTrue(events.seen.toString(), events.seen.contains("loading " + GAME + " false")
                && events.seen.contains("result " + GAME + " false true"));
    }

    @Test
    public void closeStopsAllAndReloadAcceleratesTheRunningSwitchedOnGames() throws Exception {
        EventBus.getDefault().register(events);
        addGame(GAME, 1);
        app.sendBroadcast(new Intent("nemu.intent.action.NEW_TASK", Uri.parse("package:" + GAME)));
        await("the acceleration", () -> vpn != null && !UUKit.getInstance().getAcceleratingGames().isEmpty());

        send("nemu.intent.action.ClOSE_ACCELERATION", 0);
        await("all stopped", () -> vpn == null && UUKit.getInstance().getAcceleratingGames().isEmpty());
        assertTrue(events.seen.toString(), events.seen.contains("result " + GAME + " false true"));
        Thread.sleep(1500); // past the closing VPN's 1 s check, as a user would be

        // Reload gets no new-task broadcast; the game's switched-on row and its still-running task
        // are all it has to go on.
        send("nemu.intent.action.RELOAD_ACCELERATION", 0);
        await("the game accelerated again", () -> vpn != null && !UUKit.getInstance().getAcceleratingGames().isEmpty());
    }

    @Test
    public void showAcceleratorPanelOpensTheNewPanel() throws Exception {
        app.sendBroadcast(new Intent("nemu.intent.action.SHOW_ACCELERATOR_PANEL"));
        await("the panel", () -> ShadowDialog.getLatestDialog() instanceof AccDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(tracked(TrackHelper.EVENT_SHOW_PANEL, "\u70b9\u51fb\u6309\u94ae"));
        // Every shown dialog is dismissed so none is left showing once the test ends.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }
}
