/*
 * Opens the accelerator panel through Utils.showDialog against a local AccServer loaded from
 * stubs/data/acc-server.json, with StandInStore answering the login broadcasts, then checks the
 * game rows, the all-apps switch and the per-game switches. setUp makes AsyncTask work run inline
 * and points the "acc.server.base" system property at the server. openPanel waits for OkHttp to
 * finish its calls before it looks for the dialog. The tests read started services from the shadow
 * application and clear that list before each step, so every check sees only what that step
 * caused. Real sleeps get the switches past their initial window in which taps are ignored.
 */
package com.obbedex.acc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbedex.acc.R;
import com.obbedex.acc.Utils;
import com.obbedex.acc.event.AccItemResultEvent;
import com.obbedex.acc.persistence.Accs;
import com.obbedex.acc.request.RequestManager;
import com.obbedex.store.StandInStore;

import host.AccServer;
import okhttp3.Dispatcher;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The accelerator panel as Utils.showDialog opens it, with the stand-in store answering the login broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class AccPanelTest {
    // games the app's server (stubs/data/acc-server.json) lists as accelerable
    private static final String GAME_A = "com.tencent.tmgp.sgame";
    private static final String GAME_B = "com.tencent.ig";

    /**
     * The Robolectric application; broadcasts, content queries and service records all go through
     * it.
     */
    private Application app;
    private AccServer server;
    private StandInStore store;
    /**
     * Set by openPanel to the showing AccDialog; view, allSwitch and switchOf read from it, so
     * they need openPanel first.
     */
    private AccDialog panel;

    @Before
    public void setUp() throws Exception {
        // AsyncTask work now runs on the thread that calls execute, so it has finished by the time
        // the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port; server.base() then gives the URL to use.
        server = new AccServer(new File("stubs/data/acc-server.json"), new File("target/standin-logs"), 0).start();
        // The app takes its server address from this property, as the "/broken" test shows by
        // overriding it.
        ShadowSystemProperties.override("acc.server.base", server.base());
        // start registers the store's receiver through LoginServerHandler, so the panel's login
        // broadcasts reach it.
        store = StandInStore.start(app);
    }

    @After
    public void tearDown() {
        store.logout(); // the login state outlives the test in AccLoginManager
        // Dismisses every dialog this test showed, then idles so the dismissal work runs before
        // the server stops.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        idle();
        server.stop();
    }

    @Test
    public void panelListsInstalledGamesThatHaveRowsWithSwitches() {
        // Only installed packages that also have a row should be listed: A and B. Notes has no
        // row, and the fourth package has a row but is not installed.
        installGame(GAME_A, "Game A", true);
        installGame(GAME_B, "Game B", true);
        installGame("com.example.notes", "Notes", false);
        addRow("com.miHoYo.GenshinImpact"); // a row, but not installed

        openPanel();

        assertEquals(View.VISIBLE, view(R.id.load_logined).getVisibility());
        RecyclerView list = (RecyclerView) view(R.id.logined_app_list);
        List<String> names = new ArrayList<>();
        // Reads the rows that are laid out as children, which is enough for two rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertNotNull(row.findViewById(R.id.acc_Switch_btn));
            names.add(((TextView) row.findViewById(R.id.close_acc_name)).getText().toString());
        }
        // Sorting makes the check independent of row order.
        names.sort(null);
        assertEquals(List.of("Game A", "Game B"), names);
    }

    @Test
    public void panelKeepsTheSwitchesWhenTheServerAnswersWithAnError() {
        installGame(GAME_A, "Game A", true);
        // the app's server answers every request under this base with an error code
        ShadowSystemProperties.override("acc.server.base", server.base() + "/broken");

        openPanel();

        // The server records each request as method plus path, so this proves the check call went
        // to the error base.
        assertTrue(server.requests.contains("POST /broken/v1/games/check"));
        // The row for GAME_A is expected to keep SWITCH_OPENED even though the server answered
        // with an error.
        try (Cursor row = app.getContentResolver().query(Accs.Impl.ACC_URI, null, "package=?", new String[]{GAME_A}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(Accs.Impl.SWITCH_OPENED, row.getInt(row.getColumnIndexOrThrow(Accs.Impl.COLUMN_SWITCH)));
        }
    }

    @Test
    public void noGamesShowsTheEmptyState() {
        // Only a non-game is installed, so there are no rows: the empty container is shown and the
        // list section is gone.
        installGame("com.example.notes", "Notes", false);

        openPanel();

        assertEquals(View.VISIBLE, view(R.id.load_empty_container).getVisibility());
        assertEquals(View.GONE, view(R.id.load_logined).getVisibility());
    }

    @Test
    public void allSwitchAsksTheStoreToLogInAndTurnsOnAfterLogin() {
        installGame(GAME_A, "Game A", true);
        openPanel();

        // Tapping before anyone is logged in is expected to make the app ask the store to log in
        // rather than turn anything on.
        view(R.id.all_switch_app).performClick();
        idle();
        assertTrue(store.isLoginScreenShown());
        // The request reaches the store as a broadcast to its package with "action_request_login"
        // in param_from_action.
        assertTrue(sentToStore().contains("action_request_login"));
        assertFalse(allSwitch().isChecked());

        // Cleared here so the next check sees only the services started after the failed login.
        shadowOf(app).clearStartedServices();
        // A wrong password makes the store report onLoginFailed; the app answers with the close
        // action and the switch stays off.
        store.login("player1", "wrong");
        idle();
        assertTrue(serviceActions().contains("nemu.intent.action.ClOSE_ACCELERATION"));
        assertFalse(allSwitch().isChecked());

        // The password listed in the accounts file succeeds, so the app sends reload, the switch
        // turns on and the game's switch waits in the prepare-start state.
        store.login("player1", "secret1");
        idle();
        assertTrue(serviceActions().contains("nemu.intent.action.RELOAD_ACCELERATION"));
        assertTrue(allSwitch().isChecked());
        assertEquals(AccSwitchBtn.STATE_PREPARE_START, switchOf("Game A").getAccSwitchState());
    }

    @Test
    public void logoutClosesAllAccelerationAndLoginRestoresIt() {
        installGame(GAME_A, "Game A", true);
        openPanel();
        store.login("player1", "secret1");
        idle();
        assertTrue(allSwitch().isChecked());

        shadowOf(app).clearStartedServices();
        store.logout();
        idle();
        assertTrue(serviceActions().contains("nemu.intent.action.ClOSE_ACCELERATION"));
        assertFalse(allSwitch().isChecked());
        // After logout the game's switch is disabled, not only turned off.
        assertEquals(AccSwitchBtn.STATE_DISABLED, switchOf("Game A").getAccSwitchState());

        // the saved all-apps choice outlives the logout: logging in again turns it back on
        shadowOf(app).clearStartedServices();
        store.login("player1", "secret1");
        idle();
        assertTrue(serviceActions().contains("nemu.intent.action.RELOAD_ACCELERATION"));
        assertTrue(allSwitch().isChecked());
    }

    @Test
    public void reopeningThePanelShowsTheSavedAllSwitchWithoutRestartingAndTheNextTapActs() {
        installGame(GAME_A, "Game A", true);
        openPanel();
        store.login("player1", "secret1");
        idle();
        panel.dismiss();
        shadowOf(app).clearStartedServices();

        openPanel();
        assertTrue(allSwitch().isChecked());
        // Reopening only shows the saved choice; no reload action is sent.
        assertFalse(serviceActions().contains("nemu.intent.action.RELOAD_ACCELERATION"));

        // saved off, the panel reopens off, and the user's next tap turns all on
        allSwitch().performClick();
        // Dismissing after the tap saves the all switch as off, so the next openPanel shows it
        // off.
        panel.dismiss();
        openPanel();
        assertFalse(allSwitch().isChecked());
        // Cleared after reopening, so the following check sees only the effect of the tap.
        shadowOf(app).clearStartedServices();
        allSwitch().performClick();
        idle();
        assertTrue(serviceActions().contains("nemu.intent.action.RELOAD_ACCELERATION"));
    }

    @Test
    public void closingThePanelTakesItsRowsOffTheEventBus() {
        installGame(GAME_A, "Game A", true);
        openPanel();
        RecyclerView list = (RecyclerView) view(R.id.logined_app_list);
        // Each row's ViewHolder is registered on the default EventBus while the panel is shown.
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        assertTrue(EventBus.getDefault().isRegistered(row));

        panel.dismiss();
        // Idling lets the dismissal unregister the row before the check.
        idle();
        assertFalse(EventBus.getDefault().isRegistered(row));
    }

    @Test
    public void tapOnAGameSwitchStartsItAndASecondTapStopsItAfterConfirming() {
        installGame(GAME_A, "Game A", true);
        openPanel();
        store.login("player1", "secret1");
        idle();
        AccSwitchBtn button = switchOf("Game A");
        pause(350); // the switch ignores taps in its first 300 ms

        // acc_prepare_start_btn is the inner button the switch shows in its prepare-start state.
        button.findViewById(R.id.acc_prepare_start_btn).performClick();
        Intent start = lastService();
        assertEquals("nemu.intent.action.CONTROL_ACCELERATION_ITEM", start.getAction());
        assertEquals(GAME_A, start.getStringExtra("package_name"));
        // switch_status is 1 for this start, and the stop further on sends 0.
        assertEquals(1, start.getIntExtra("switch_status", -1));

        // AccService reports the start; the game runs
        EventBus.getDefault().post(new AccItemResultEvent(GAME_A, true, true));
        // Once the start result has arrived, a NEW_TASK for user 0 moves the switch to the loaded
        // state.
        newTask(GAME_A, 0);
        assertEquals(AccSwitchBtn.STATE_LOADED, switchOf("Game A").getAccSwitchState());
        // A second wait, so the next tap is not dropped by the same early-tap window.
        pause(350);

        switchOf("Game A").findViewById(R.id.acc_loaded_btn).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmNewDialog);
        // Confirming sends the stop intent for the same package.
        confirm.findViewById(R.id.notice_confirm_btn).performClick();
        Intent stop = lastService();
        assertEquals(GAME_A, stop.getStringExtra("package_name"));
        assertEquals(0, stop.getIntExtra("switch_status", -1));
        // Ends user 0's run with the stop notice.
        stopAccelerate(GAME_A, 0);
    }

    @Test
    public void stoppingAGameAsksFirstWhileItStillRunsForSomeUser() {
        installGame(GAME_A, "Game A", true);
        openPanel();
        store.login("player1", "secret1");
        idle();
        EventBus.getDefault().post(new AccItemResultEvent(GAME_A, true, true));
        newTask(GAME_A, 0);
        newTask(GAME_A, 10);
        stopAccelerate(GAME_A, 0);
        pause(350);

        switchOf("Game A").findViewById(R.id.acc_loaded_btn).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmNewDialog && confirm.isShowing()); // user 10 still plays it
        // Cancelling leaves the game on; no stop intent is expected from this tap.
        confirm.findViewById(R.id.notice_cancel_btn).performClick();

        stopAccelerate(GAME_A, 10);
        switchOf("Game A").findViewById(R.id.acc_loaded_btn).performClick();
        idle();
        // The latest dialog is still the cancelled confirmation, now hidden, so this tap opened no
        // new one and sent the stop straight away.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, lastService().getIntExtra("switch_status", -1));
    }

    private void newTask(String pkg, int userId) {
        // The package goes in the intent data as "package:" plus its name, and the user in the
        // user_id extra.
        app.sendBroadcast(new Intent("nemu.intent.action.NEW_TASK", Uri.parse("package:" + pkg)).putExtra("user_id", userId));
        idle();
    }

    /** The SDK's stop notice: the package in an extra, no data. */
    private void stopAccelerate(String pkg, int userId) {
        // app_name is always "Game A", whatever pkg is given.
        app.sendBroadcast(new Intent("uu.intent.action.STOP_ACCELERATE").putExtra("package_name", pkg)
                .putExtra("app_name", "Game A").putExtra("user_id", userId));
        idle();
    }

    private void installGame(String pkg, String label, boolean withRow) {
        host.Emulator.installPackage(app, pkg, label);
        if (withRow) {
            addRow(pkg);
        }
    }

    /**
     * Inserts the package's row with its switch already open, as the app's own rows would be.
     */
    private void addRow(String pkg) {
        ContentValues values = new ContentValues();
        values.put(Accs.Impl.COLUMN_PACKAGE, pkg);
        values.put(Accs.Impl.COLUMN_SWITCH, Accs.Impl.SWITCH_OPENED);
        app.getContentResolver().insert(Accs.Impl.ACC_URI, values);
    }

    private void openPanel() {
        // showDialog returns true when it has shown the panel.
        assertTrue(Utils.showDialog(app));
        // the panel asks the app's server which installed packages are games; wait for its answer
        idle();
        // OkHttp runs calls on its own threads, which idle does not wait for, so this polls the
        // dispatcher every 10 ms, up to 500 times (about 5 s), until no call is running or queued.
        Dispatcher http = RequestManager.getOkHttpClient().dispatcher();
        for (int i = 0; i < 500 && http.runningCallsCount() + http.queuedCallsCount() > 0; i++) {
            pause(10);
        }
        // Runs the main-looper work that was queued while the calls finished.
        idle();
        // Takes the first AccDialog still showing among all the dialogs shown in this test;
        // orElseThrow fails the test if there is none.
        panel = (AccDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AccDialog && d.isShowing()).findFirst().orElseThrow();
        assertTrue(panel.isShowing());
    }

    private View view(int id) {
        return panel.findViewById(id);
    }

    private SimpleSwitch allSwitch() {
        return (SimpleSwitch) view(R.id.all_switch_app);
    }

    /**
     * Matches rows by their displayed label, not by package name, and throws AssertionError when
     * no row has that label.
     */
    private AccSwitchBtn switchOf(String label) {
        RecyclerView list = (RecyclerView) view(R.id.logined_app_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CharSequence name = ((TextView) row.findViewById(R.id.close_acc_name)).getText();
            if (label.contentEquals(name)) {
                return row.findViewById(R.id.acc_Switch_btn);
            }
        }
        throw new AssertionError("no row for " + label);
    }

    /**
     * Collects the param_from_action extra of every broadcast addressed to the store's package, in
     * the order sent.
     */
    private List<String> sentToStore() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.obbedex.store".equals(intent.getPackage())) {
                actions.add(intent.getStringExtra("param_from_action"));
            }
        }
        return actions;
    }

    /**
     * Lists the actions of all services started since the last clearStartedServices.
     */
    private List<String> serviceActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Returns the most recent start request; throws IndexOutOfBoundsException if none was made.
     */
    private Intent lastService() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        return started.get(started.size() - 1);
    }

    /**
     * Sleeps in real time; this does not run the main looper, so idle is still needed afterwards.
     */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main-looper tasks that are due now; tasks scheduled for later stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
