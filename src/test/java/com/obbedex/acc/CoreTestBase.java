/*
 * Base for the integration tests. Before each test it starts local HTTP servers and nodes from
 * JSON files under stubs/data, and points the app's system properties at them. It also clears the
 * static state that a new process would not have. Tests trigger work through broadcasts, provider
 * calls or service starts, then call await. Await calls playSystem repeatedly: it runs the main
 * looper, hands queued starts to one AccService and one UUVpnService controller, accepts the VPN
 * consent activity and records other activity starts. After each test the service is destroyed,
 * the VPN is given time to stop and the servers are closed.
 */
package com.obbedex.acc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.netease.uuromsdk.UUKit;
import com.netease.uuromsdk.activity.TranslucentActivity;
import com.netease.uuromsdk.vpn.UUVpnService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.AccNodes;
import host.Emulator;
import host.AccServer;
import host.UUSdkServer;
import host.HostApi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-ins (the app's server, the host API, the SDK's server and nodes), points the app's settings at them, and runs AccService as the system would. */
public abstract class CoreTestBase {
    /**
     * Authority and path of the app's acceleration provider; its rows have package, switch and
     * acc_time columns.
     */
    static final Uri ACC_URI = Uri.parse("content://mumu.accs/acc");
    protected Application app;
    protected AccServer server;
    protected HostApi host;
    protected UUSdkServer uu;
    protected AccNodes nodes;
    /**
     * Created on the first AccService start and reused afterwards, so every later start reaches
     * the same instance, as on a device.
     */
    private ServiceController<AccService> service;
    /**
     * Non-null while the VPN service runs. playSystem sets it back to null once the service stops
     * itself, and tests await that as "VPN down".
     */
    protected ServiceController<UUVpnService> vpn;
    /**
     * Set on any VPN start and never cleared within a test, so it shows whether a start was ever
     * asked for.
     */
    protected boolean vpnStarted;
    /** The other activities the app started (game launches). */
    protected final List<Intent> launchedActivities = new ArrayList<>();
    /**
     * Start ids keep increasing across both services, as the system gives each start a new id.
     */
    private int startId;

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets each server take a free port; base() and port() are then used to read back
        // the address actually bound.
        server = new AccServer(new File("stubs/data/acc-server.json"), new File("target/standin-logs"), 0).start();
        host = new HostApi(new File("stubs/data/host-player.json"), 0).start();
        uu = new UUSdkServer(new File("stubs/data/uu-server.json"), 0).start();
        nodes = new AccNodes(new File("stubs/data/acc-nodes.json")).start();
        // These properties direct the app and the SDK to the local servers and the host API port
        // before any test step runs.
        ShadowSystemProperties.override("uu.dispatcher.base", uu.base());
        ShadowSystemProperties.override("acc.server.base", server.base());
        ShadowSystemProperties.override("nemud.host.address", "127.0.0.1");
        ShadowSystemProperties.override("nemud.frontend.port", String.valueOf(host.port()));
        // An assistant ROM: the server's default-on packages are switched on.
        ShadowSystemProperties.override("ro.build.version.assistant", "true");
        // The pending set is process-wide in the app; start each test clean.
        AppHelper.pendingPackages.clear();
        // A fresh process: the prefs objects, the SDK's singleton and its one-time setup start over.
        reset(AppHelper.class, "prefs", null);
        reset(Utils.class, "sPreferences", null);
        reset(UUKit.class, "INSTANCE", null);
        reset(GameHelper.class, "initialized", false);
    }

    /**
     * Writes a static field by reflection, private or not. A value of null or false returns it to
     * its never-initialised state.
     */
    private static void reset(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stopStandIns() throws Exception {
        // Nothing needs stopping if no step of the test ever started AccService.
        if (service != null) {
            // The service stops all on its own thread: let it finish before the next test's SDK starts.
            Field looper = AccService.class.getDeclaredField("looper");
            looper.setAccessible(true);
            // The worker thread is read before destroy, while the service still holds its looper.
            Thread worker = ((Looper) looper.get(service.get())).getThread();
            service.destroy();
            // Waits at most 5 s for the worker to finish its stop work.
            worker.join(5000);
            // Then allows up to 100 rounds of 50 ms, about 5 s, for the VPN service to stop
            // itself. playSystem notices the stop and clears vpn.
            for (int i = 0; i < 100 && vpn != null; i++) {
                playSystem();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // The closing VPN's check runs 1 s after a stop, before a user's next start would.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().endsWith(".TerminateVpnTask")) t.getKey().join();
            }
        }
        // Each server is checked for null, so a setup that failed part way still closes the
        // servers it did start.
        if (server != null) server.stop();
        if (host != null) host.stop();
        if (uu != null) uu.stop();
        if (nodes != null) nodes.stop();
    }

    protected void install(String pkg, String label) {
        Emulator.installPackage(app, pkg, label);
    }

    /** A row of content://mumu.accs/acc, as the store writes it. */
    protected void addRow(String pkg, int switchStatus) {
        ContentValues row = new ContentValues();
        row.put("package", pkg);
        row.put("switch", switchStatus);
        app.getContentResolver().insert(ACC_URI, row);
    }

    /** Delivers the service starts the app asked for to one AccService instance, as the system does. */
    protected void runStartedServices() {
        Intent intent;
        // Drains every queued start, including starts queued by services delivered earlier in this
        // same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Every queued start must name its component; starts of any class other than the two
            // services are taken from the queue and dropped.
            String cls = intent.getComponent().getClassName();
            if (AccService.class.getName().equals(cls)) {
                if (service == null) {
                    // onCreate runs once, with the first intent. Every start, the first included,
                    // then goes through startCommand.
                    service = Robolectric.buildService(AccService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            } else if (UUVpnService.class.getName().equals(cls)) {
                vpnStarted = true;
                if (vpn == null) {
                    vpn = Robolectric.buildService(UUVpnService.class, intent).create();
                    // The VPN service is listed as running in ActivityManager, so code that asks
                    // the system for running services sees it.
                    ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                    info.service = new ComponentName(app, UUVpnService.class);
                    info.started = true;
                    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
                }
                vpn.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    /** Plays the system's part: runs the main looper, the started services, the user's yes to the VPN dialog, a VPN service stopping itself. */
    protected void playSystem() {
        // Runs posted main-thread work first, so broadcasts and handlers can queue the service
        // starts delivered next.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        // Only one activity start is handled per call; await calls again every 50 ms to pick up
        // the rest.
        Intent launched = shadowOf(app).getNextStartedActivity();
        if (launched != null && launched.getComponent() != null
                && TranslucentActivity.class.getName().equals(launched.getComponent().getClassName())) {
            // The consent activity is built and set up, and the activity it started for a result
            // is answered with RESULT_OK, as a user agreeing would.
            ShadowActivity activity = shadowOf(Robolectric.buildActivity(TranslucentActivity.class, launched).setup().get());
            activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        } else if (launched != null) {
            launchedActivities.add(launched);
        }
        // A VPN service that stopped itself is destroyed and removed from the running list, which
        // sets vpn back to null.
        if (vpn != null && shadowOf(vpn.get()).isStoppedBySelf()) {
            vpn.destroy();
            vpn = null;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>());
        }
    }

    protected AccService service() {
        return service.get();
    }

    /**
     * Maps each provider row's package to its switch value. If a package had several rows, the
     * last one read would win.
     */
    protected Map<String, Integer> switches() {
        Map<String, Integer> rows = new HashMap<>();
        try (Cursor c = app.getContentResolver().query(ACC_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                rows.put(c.getString(c.getColumnIndexOrThrow("package")), c.getInt(c.getColumnIndexOrThrow("switch")));
            }
        }
        return rows;
    }

    /**
     * A null data matches any data; otherwise the string is parsed into a Uri and compared with
     * the intent's data.
     */
    protected boolean broadcastSent(String action, String data) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction()) && (data == null || Uri.parse(data).equals(i.getData()))) {
                return true;
            }
        }
        return false;
    }

    /** A tracking broadcast to the store with this event and value. */
    protected boolean tracked(String event, String value) {
        // The broadcast must be addressed to the store package and carry the value anywhere in its
        // pvalues array.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.obbedex.store.action.TRACKING".equals(i.getAction()) && "com.obbedex.store".equals(i.getPackage())
                    && event.equals(i.getStringExtra("event"))
                    && java.util.Arrays.asList(i.getStringArrayExtra("pvalues")).contains(value)) {
                return true;
            }
        }
        return false;
    }

    /** Waits up to 15 s for the condition, playing the system's part meanwhile. */
    protected void await(String what, BooleanSupplier condition) throws InterruptedException {
        // 300 rounds with a 50 ms sleep give about 15 s, plus the time playSystem itself takes.
        // The condition is checked after each round of system work, so a condition that is already
        // true returns after one round.
        for (int i = 0; i < 300; i++) {
            playSystem();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
