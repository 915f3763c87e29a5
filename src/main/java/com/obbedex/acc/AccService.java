/*
 * Runs a started foreground service that drives UUKit acceleration for packages whose switch is
 * stored in the AccsContract provider. onStartCommand, the broadcast receiver and the content
 * observer turn each event into work on a private HandlerThread, where AccHandler handles messages
 * one at a time. Only one start is outstanding at a time: currentGame marks it, further requests
 * wait in pendingApps, and each UUKit answer (MSG_ACC_RESPONSE) clears currentGame and tries the
 * next queued package. After a first success, a repeating task reports that acceleration is on
 * until no game is accelerating.
 */
package com.obbedex.acc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.obbedex.acc.event.AccItemLoadingResult;
import com.obbedex.acc.event.AccItemResultEvent;
import com.obbedex.acc.event.AccItemStatusEvent;
import com.obbedex.acc.event.ReAccItemEvent;
import com.obbedex.acc.persistence.AccsContract;
import com.obbedex.acc.persistence.PackageSwitchDao;
import com.netease.uuromsdk.InitListener;
import com.netease.uuromsdk.UUKit;
import com.netease.uuromsdk.UUKitListener;
import com.netease.uuromsdk.VpnServiceCloseListener;
import com.netease.uuromsdk.model.Game;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccService extends Service {
    private static final String TAG = "AccService";
    private static final int MSG_INIT = 1;
    private static final int MSG_OTHER_COMMAND = 2;
    private static final int MSG_NEW_TASK = 3;
    private static final int MSG_STOP_APP = 4;
    private static final int MSG_INIT_RESPONSE = 5;
    private static final int MSG_ACC_RESPONSE = 6;
    private static final int MSG_LOG_STATS = 7;
    private static final int MSG_STOP_ALL = 8;
    private static final int MSG_PACKAGE_ADDED = 9;
    private static final int MSG_START_APP = 10;
    private static final int MSG_ACCELERATE = 11;
    private static final int MSG_RESTART_ACCELERATION = 12;
    private static final int MSG_CONTROL_ITEM = 13;
    private static final int MSG_RELOAD = 14;
    // interval for reporting that acceleration is still on
    private static final long POLLING_DELAY = 30_000L;
    /**
     * Package name to switch status, as last read from the provider; cleared and refilled on every
     * reload.
     */
    private Map<String, Integer> persistedApps = new ArrayMap<>();
    /**
     * FIFO queue of packages waiting for the outstanding start to finish; startAccelerate never
     * adds a package twice and startNextPending only tries the head.
     */
    private List<String> pendingApps = new ArrayList<>();
    // apps to launch after acceleration has started
    private Set<String> pendingLaunch = new ArraySet<>();
    /**
     * Games closed while a start may still be answering; a later response for one of them counts
     * as stopped, so it gets no retry and no notice, and the set is closed and emptied on every
     * response.
     */
    private Set<Game> stoppedGames = new ArraySet<>();
    /**
     * Failed starts per package since its last success; drives the single automatic retry and
     * MSG_RESTART_ACCELERATION.
     */
    private ArrayMap<String, Integer> failureCounts = new ArrayMap<>();
    /**
     * Stays null until an init response succeeds, and while null every message except init
     * responses requests the game list again.
     */
    private List<Game> gameList = null;
    /**
     * Open non-duplicate tasks per package: acceleration is requested on the first and stopped
     * when the count falls back to zero.
     */
    private Map<String, Integer> packageRefCounts = new ArrayMap<>();
    private SparseIntArray codeCounts = null;
    private Handler handler;
    private Handler uiHandler;
    private Looper looper;
    private ContentObserver observer;
    /**
     * The repeating instance sends "on" reports; stopPollingTask sends a single "off" report.
     */
    private PollingTask pollingTask;
    private PollingTask stopPollingTask;
    /**
     * Consecutive failed init responses; reset to 0 on success.
     */
    private int initRetries;
    /**
     * Set in onDestroy so that late SDK callbacks stop posting to a handler whose looper is
     * quitting.
     */
    private boolean destroyed = false;
    private boolean appsLoaded = false;
    // game whose start is currently in progress
    private Game currentGame = null;
    /**
     * True while the repeating report is scheduled: set on the first success and cleared by
     * onAllStopped.
     */
    private boolean stopWaiting = false;
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("uu.intent.action.STOP_ACCELERATE".equals(action)) {
                String app = intent.getStringExtra("package_name");
                // For a non-duplicate app the pending mark is cleared at once on the receiving
                // thread; the stop itself is left to the handler thread.
                if (!AppHelper.isMarkerKey(intent.getStringExtra("app_name"))) {
                    AppHelper.removePending(app);
                }
                Message m = handler.obtainMessage(MSG_STOP_APP);
                m.obj = intent;
                m.sendToTarget();
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                handler.obtainMessage(MSG_PACKAGE_ADDED, intent).sendToTarget();
            }
        }
    };

    /**
     * Compares stored switches with what UUKit is running. A switch that is on but not running,
     * for a package AppHelper marks as pending, is started or queued. A switch that is off for a
     * running game is stopped.
     */
    private void loadAllAccelerators() {
        ArrayList<Game> accelerating = UUKit.getInstance().getAcceleratingGames();
        Cursor c = getContentResolver().query(AccsContract.AccEntry.CONTENT_URI,
                null, null, null, null);
        persistedApps.clear();
        PackageSwitchDao.readSwitches(c, persistedApps);
        for (Map.Entry<String, Integer> pi : persistedApps.entrySet()) {
            String pkg = pi.getKey();
            Integer status = pi.getValue();
            Game game = GameHelper.findGame(accelerating, pkg);
            boolean start = PackageSwitchDao.isSwitchOn(status);
            if (start) {
                // Packages not marked pending stay idle even with the switch on, until a task for
                // them arrives.
                if (game == null && AppHelper.isPending(pkg)) {
                    startAccelerate(pkg, false, true);
                }
            } else if (game != null){
                stopAccelerate(pkg, game);
            }
        }
        appsLoaded = true;
        // The cursor passed to readSwitches is not closed in this method.
        LogReporter.logIfLoggable(TAG, "loadAllToAcc " + accelerating.size() + " " + pendingApps.size() + " " + stoppedGames + " " + currentGame);
    }

    private void launchPendingApp(String pkg) {
        // Each launch request is served once: the entry is removed after launching, so a second
        // call does nothing.
        if (pendingLaunch.contains(pkg)) {
            AppHelper.launchApp(this, pkg);
            pendingLaunch.remove(pkg);
        }
    }

    /**
     * start accelerate, or queue the package while another start is in progress
     * @param pkg package name
     * @param skipIfRunning skip the package if it is already being accelerated
     * @param wait queue the package as pending if it cannot be started now
     * @return false if the package was already being accelerated
     */
    private boolean startAccelerate(String pkg, boolean skipIfRunning, boolean wait) {
        // With skipIfRunning, a game UUKit already runs is not restarted. Its deferred launch
        // happens now, and false tells MSG_START_APP to skip the "launch after accelerating"
        // toast.
        Game found = skipIfRunning ? GameHelper.findGame(UUKit.getInstance().getAcceleratingGames(), pkg) : null;
        if (found != null) {
            launchPendingApp(pkg);
            return false;
        }

        Game game = GameHelper.findGame(gameList, pkg);
        LogReporter.logIfLoggable(TAG, "accelerate starting: " + pkg + " " + currentGame + " " + game + " " + gameList);
        // A package missing from gameList triggers a new init, whose response rechecks the queue;
        // the package can still be queued below when wait is set.
        if (game == null) {
            initUUKit();
        }

        // Starts only when no other start is outstanding and the game is known. Setting
        // currentGame makes later calls queue, and removing the game from stoppedGames keeps its
        // coming response from counting as stopped.
        if (currentGame == null && game != null) {
            LogReporter.logIfLoggable(TAG, "start accelerate: " + pkg);
            EventBus.getDefault().post(new AccItemLoadingResult(pkg, true));
            UUKit.getInstance().start(game, new AccListener(this, pkg, game));
            currentGame = game;
            stoppedGames.remove(game);
        } else if (wait) {
            if (!pendingApps.contains(pkg)) {
                LogReporter.logIfLoggable(TAG, "accelerate pending " + pkg);
                pendingApps.add(pkg);
            }
        }
        return true;
    }

    /**
     * Runs before every message except init responses: GameHelper.initSdk is called each time, and
     * the game list is requested only while gameList is null.
     */
    private void initIfNeeded() {
        GameHelper.initSdk(getApplication());
        LogReporter.logIfLoggable(TAG, "initIfNeeded " + gameList);
        if (gameList == null) {
            initUUKit();
        }
    }

    private void initUUKit() {
        UUKit.getInstance().init(new InitResponseListener(this));
    }

    private void startNextPending() {
        // Only the head is tried, with wait false. A head that cannot start stays first and blocks
        // the others until a response or a successful init removes it.
        if (!pendingApps.isEmpty()) {
            String app = pendingApps.get(0);
            startAccelerate(app, true, false);
        }
    }

    private void onAppsChanged() {
    }

    /**
     * The queues are cleared first so that no response starts another package. Running games and
     * the one being started all go into stoppedGames, so their late responses are ignored, and
     * then close() shuts everything. Without SDK initialization, only the queues are cleared.
     */
    private void stopAllAccelerators() {
        pendingApps.clear();
        pendingLaunch.clear();
        if (GameHelper.isInitialized()) {
            ArrayList<Game> list = UUKit.getInstance().getAcceleratingGames();
            stoppedGames.addAll(list);
            if (currentGame != null) {
                stoppedGames.add(currentGame);
            }
            UUKit.getInstance().close();
            for (String pkg : persistedApps.keySet()) {
                // Only persisted packages that were among the stopped games get a "stopped" event.
                if (GameHelper.findGame(stoppedGames, pkg) != null) {
                    EventBus.getDefault().post(new AccItemResultEvent(pkg, false, true));
                }
            }
            LogReporter.logIfLoggable(TAG, "stopAllAccs " + UUKit.getInstance().getAcceleratingGames());
            onAllStopped();
        }
    }

    private void onAllStopped() {
        // Acts only after a success armed reporting and once UUKit lists no accelerating game: it
        // cancels the repeating "on" report and posts a single "off" report.
        if (stopWaiting && UUKit.getInstance().getAcceleratingGames().isEmpty()) {
            LogReporter.logIfLoggable(TAG, "onAccStopped ");
            stopWaiting = false;
            handler.removeCallbacks(pollingTask);
            handler.post(stopPollingTask);
        }
    }

    private void closeStoppedGames() {
        // Each game is closed one by one and the set is then emptied; this runs on every
        // acceleration response.
        for (Game game : stoppedGames) {
            UUKit.getInstance().close(game);
        }
        stoppedGames.clear();
    }

    public void stopAccelerate(String app, Game game) {
        // Stopping the game that is still starting frees currentGame, so the next queued package
        // can start; its late response then counts as stopped, because the game is added to
        // stoppedGames.
        if (currentGame != null && currentGame.match(app)) {
            game = currentGame;
            currentGame = null;
        }
        if (game == null) {
            game = GameHelper.findGame(UUKit.getInstance().getAcceleratingGames(), app);
        }
        if (game != null) {
            EventBus.getDefault().post(new AccItemLoadingResult(app, false));
            UUKit.getInstance().close(game);
            stoppedGames.add(game);
            EventBus.getDefault().post(new AccItemResultEvent(app, false, true));
        }
        // These steps run even when no game was found, so the queue entries are dropped and the
        // disabled notice is shown either way.
        pendingApps.remove(app);
        pendingLaunch.remove(app);
        AccNotifier.cancelPendingNotice(uiHandler, app);
        AccNotifier.showAccNotice(this, uiHandler, app, AccListener.CODE_DISABLED, null);
        LogReporter.logIfLoggable(TAG, "stopAcc " + app + " " + game + " " + pendingApps);
        startNextPending();
        onAllStopped();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, has no action and falls through to
        // MSG_OTHER_COMMAND, which loads the switches if they are not loaded yet.
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        LogReporter.logIfLoggable(TAG, "onStartCommand " + action);
        boolean handled = false;
        if (action != null) {
            Message m = null;
            switch (action) {
                case "nemu.intent.action.NEW_TASK":
                    m = handler.obtainMessage(MSG_NEW_TASK);
                    m.obj = intent;
                    m.sendToTarget();
                    handled = true;
                    break;
                case "nemu.intent.action.SHOW_ACCELERATOR_PANEL":
                    // The panel is shown on the calling thread, not through the handler; tracking
                    // happens only when Utils.showDialog returns true.
                    if (Utils.showDialog(this)) {
                        TrackHelper.trackOpenDialog(this, "\u70b9\u51fb\u6309\u94ae");
                    }
                    handled = true;
                    break;
                case "nemu.intent.action.ACTION_ACC_LAUNCH":
                    m = handler.obtainMessage(MSG_START_APP);
                    m.obj = intent;
                    m.sendToTarget();
                    handled = true;
                    break;
                case Intent.ACTION_BOOT_COMPLETED:
                    handler.sendEmptyMessage(MSG_LOG_STATS);
                    handled = true;
                    break;
                case "nemu.intent.action.ACCELERATE":
                    m = handler.obtainMessage(MSG_ACCELERATE);
                    m.obj = intent;
                    m.sendToTarget();
                    handled = true;
                    break;
                case "nemu.intent.action.RESTART_ACCELERATION":
                    m = handler.obtainMessage(MSG_RESTART_ACCELERATION);
                    m.sendToTarget();
                    handled = true;
                    break;
                case "nemu.intent.action.CONTROL_ACCELERATION_ITEM":
                    handler.obtainMessage(MSG_CONTROL_ITEM, intent).sendToTarget();
                    handled = true;
                    break;
                case "nemu.intent.action.RELOAD_ACCELERATION":
                    handler.sendEmptyMessage(MSG_RELOAD);
                    handled = true;
                    break;
                case "nemu.intent.action.ClOSE_ACCELERATION":
                    handler.sendEmptyMessage(MSG_STOP_ALL);
                    handled = true;
                    break;
            }
        }
        if (!handled) {
            handler.sendEmptyMessage(MSG_OTHER_COMMAND);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The order matters: startForeground comes first, and the handler and tasks must exist
        // before the receiver and observer are registered, since both post to handler as soon as
        // they fire. MSG_INIT comes last and loads the switches.
        super.onCreate();
        destroyed = false;
        startForeground();
        UUKit.getInstance().setVpnServiceCloseListener(new VpnCloseListener(this));
        uiHandler = new Handler();
        HandlerThread handlerThread = new HandlerThread("AccService");
        handlerThread.start();
        looper = handlerThread.getLooper();
        handler = new AccHandler(looper);
        // The observer is given the worker handler, so onChange runs on the same thread as the
        // messages.
        observer = new AppListObserver(handler);
        pollingTask = new PollingTask(true, handler);
        stopPollingTask = new PollingTask(false, handler);
        IntentFilter filter = new IntentFilter();
        filter.addAction("uu.intent.action.STOP_ACCELERATE");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        registerReceiver(actionReceiver, filter);
        getContentResolver().registerContentObserver(AccsContract.AccEntry.CONTENT_URI, true, observer);
        handler.sendEmptyMessage(MSG_INIT);
    }

    /**
     * The panel and the login start this service with startForegroundService, which needs
     * startForeground within seconds.
     */
    private void startForeground() {
        // Below Android O there is no channel and no foreground call; the service stays a plain
        // started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(TAG, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_MIN));
            Notification notification = new Notification.Builder(this, TAG)
                    .setSmallIcon(R.drawable.ic_boost)
                    .setContentTitle(getString(R.string.app_name))
                    .build();
            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroyed is set before stopping so that SDK callbacks stop queuing messages.
        // MSG_STOP_ALL is sent before quitSafely, which still delivers messages that are already
        // due, so the stop runs before the thread ends.
        destroyed = true;
        unregisterReceiver(actionReceiver);
        getContentResolver().unregisterContentObserver(observer);
        handler.sendEmptyMessage(MSG_STOP_ALL);
        looper.quitSafely();
    }

    class AccHandler extends Handler {
        AccHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogReporter.logIfLoggable(TAG, "handlMessage " + msg.what);
            // Init responses skip initIfNeeded, so a failed init is retried only through the
            // counted path in MSG_INIT_RESPONSE. onAppsChanged runs after every message that does
            // not return early.
            if (msg.what != MSG_INIT_RESPONSE) {
                initIfNeeded();
            }
            switch (msg.what) {
                case MSG_INIT:
                case MSG_OTHER_COMMAND:
                    if (!appsLoaded) {
                        loadAllAccelerators();
                    }
                    break;
                case MSG_NEW_TASK:
                    Intent intent = (Intent) msg.obj;
                    // The package comes from the data URI's scheme-specific part; for example,
                    // "package:com.example.game" gives "com.example.game".
                    String pkg = intent.getData().getSchemeSpecificPart();
                    if (!TextUtils.isEmpty(pkg)) {
                        boolean duplicated = AppHelper.isMarkerKey(intent.getStringExtra("app_name"));
                        // Only the game's own tasks are counted: a duplicate's stop is not counted down.
                        if (!duplicated) {
                            Integer value = packageRefCounts.get(pkg);
                            // Example: the first task stores 1 and goes on; a second task stores 2
                            // and returns, so a game opened twice is started once.
                            value = value == null ? 1 : value + 1;
                            packageRefCounts.put(pkg, value);
                            if (value > 1) {
                                return;
                            }
                        }
                        if (!appsLoaded) {
                            loadAllAccelerators();
                        }
                        // Packages with no stored switch are ignored.
                        if (persistedApps.containsKey(pkg)) {
                            boolean on = PackageSwitchDao.isSwitchOn(persistedApps.get(pkg));
                            if (on) {
                                // A duplicate of a switched-on game only gets a toast and is not
                                // started; a non-duplicate whose switch is off gets a scheduled
                                // "no acceleration" notice.
                                if (duplicated) {
                                    AccNotifier.showToast(AccService.this, getResources().getString(R.string.multi_app_not_supported), Toast.LENGTH_SHORT);
                                } else {
                                    startAccelerate(pkg, true, true);
                                }
                            } else if (!duplicated){
                                AccNotifier.scheduleNoAccNotice(AccService.this, uiHandler, pkg);
                            }
                            if (!duplicated) {
                                Game game = GameHelper.findGame(gameList, pkg);
                                if (game != null) {
                                    TrackingReporter.reportSwitch(AccService.this, "\u5e94\u7528\u542f\u52a8", game.name, on);
                                }
                                // If the game is already accelerating, the OK notice is shown
                                // again for this launch.
                                ArrayList<Game> list = UUKit.getInstance().getAcceleratingGames();
                                game = GameHelper.findGame(list, pkg);
                                if (game != null) {
                                    AccNotifier.showAccNotice(AccService.this, uiHandler, pkg, AccListener.CODE_OK, null);
                                }
                            }
                        }
                    }
                    break;
                case MSG_STOP_APP:
                    intent = (Intent) msg.obj;
                    pkg = intent.getStringExtra("package_name");
                    boolean duplicated = AppHelper.isMarkerKey(intent.getStringExtra("app_name"));
                    // Duplicates return at once. Example: a count of 2 becomes 1 and returns; a
                    // count of 1 is removed and the game is stopped. A package that was never
                    // counted (null) is stopped as well.
                    if (!duplicated) {
                        Integer value = packageRefCounts.get(pkg);
                        if (value != null) {
                            value = value - 1;
                            if (value <= 0) {
                                packageRefCounts.remove(pkg);
                            } else {
                                packageRefCounts.put(pkg, value);
                            }
                        }
                        if (value != null && value > 0) {
                            return;
                        }
                    } else {
                        return;
                    }

                    stopAccelerate(pkg, null);
                    break;
                case MSG_INIT_RESPONSE:
                    AccResult result = (AccResult) msg.obj;
                    // On success the retries reset and the new list is stored. Queued packages
                    // that the list lacks are dropped and launched without acceleration, and then
                    // the head is tried.
                    if (msg.arg1 == AccListener.CODE_OK) {
                        initRetries = 0;
                        gameList = (List<Game>) result.payload;
                        if (gameList != null) {
                            // Queued packages that the new game list lacks cannot start: they leave the queue.
                            for (String app : new ArrayList<>(pendingApps)) {
                                if (GameHelper.findGame(gameList, app) == null) {
                                    pendingApps.remove(app);
                                    launchPendingApp(app);
                                }
                            }
                            startNextPending();
                        }
                    } else if (initRetries++ < 3) {
                        initIfNeeded();
                    } else {
                        if (!pendingApps.isEmpty()) {
                            AccNotifier.showAccNotice(AccService.this, null, pendingApps.get(0), msg.arg1, result.message);
                        }
                    }
                    break;
                case MSG_ACC_RESPONSE:
                    // currentGame is cleared first so that startNextPending below can start the
                    // next package.
                    currentGame = null;
                    int code = msg.arg1;
                    result = (AccResult) msg.obj;
                    pkg = result.pkg;
                    // stopped is true when the game was closed while it was starting.
                    boolean stopped = GameHelper.containsGame(stoppedGames, (Game) result.payload);
                    LogReporter.logIfLoggable(TAG, "acc result " + pkg + " " + code + " " + stopped + " " + stoppedGames.size());
                    closeStoppedGames();
                    if (code == AccListener.CODE_OK) {
                        pendingApps.remove(pkg);
                        if (failureCounts != null) {
                            failureCounts.remove(pkg);
                        }
                        // The repeating report is armed only once, so further successes do not
                        // post it again.
                        if (!stopWaiting) {
                            post(pollingTask);
                            stopWaiting = true;
                        }
                    } else {
                        pendingApps.remove(pkg);
                        if (!stopped) {
                            if (failureCounts == null) {
                                failureCounts = new ArrayMap<>();
                            }
                            Integer counts = failureCounts.get(pkg);
                            // Example: a first failure stores 1 and requeues the package at the
                            // tail; a second failure stores 2 and does not. A success removes the
                            // count. Stopped games are not counted.
                            counts = counts == null ? 0 : counts;
                            failureCounts.put(pkg, counts + 1);
                            // retry 1 more time at most for one failure
                            if (counts < 1) {
                                pendingApps.add(pkg);
                            }
                        }
                    }
                    EventBus.getDefault().post(new AccItemResultEvent(pkg, true, code == AccListener.CODE_OK));
                    // Subscribers get a copy, so later changes to failureCounts do not reach them.
                    androidx.collection.ArrayMap<String, Integer> failed = new androidx.collection.ArrayMap<>();
                    failed.putAll(failureCounts);
                    EventBus.getDefault().post(new AccItemStatusEvent(failed));
                    // ReAccItemEvent marks a package that has been queued for another try.
                    if (pendingApps.contains(pkg)) {
                        EventBus.getDefault().post(new ReAccItemEvent(pkg));
                    }
                    // Any deferred launch happens whether the start succeeded or failed.
                    launchPendingApp(pkg);
                    startNextPending();
                    // Games the user stopped get no result notice.
                    if (!stopped) {
                        AccNotifier.showAccNotice(AccService.this, uiHandler, pkg, code, result.message);
                    }
                    break;
                case MSG_LOG_STATS:
                    TrackingReporter.reportEmulatorLaunches(AccService.this, persistedApps);
                    break;
                case MSG_STOP_ALL:
                    stopAllAccelerators();
                    break;
                case MSG_PACKAGE_ADDED:
                    Intent in = (Intent) msg.obj;
                    String p = in.getData().getSchemeSpecificPart();
                    // A newly installed package that has a stored switch triggers a new game list
                    // request, since gameList may lack it.
                    if (persistedApps.containsKey(p)) {
                        initUUKit();
                    }
                    break;
                case MSG_START_APP:
                    intent = (Intent) msg.obj;
                    p = intent.getData().getSchemeSpecificPart();
                    // The package is remembered so it is launched once its start answers; the
                    // toast shows when the start is requested or queued, but not when it is
                    // already running and launched at once.
                    pendingLaunch.add(p);
                    if (startAccelerate(p, true, true)) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AccNotifier.showToast(AccService.this,
                                        getResources().getString(R.string.launch_app_after_accelerating), Toast.LENGTH_LONG);
                            }
                        });
                    }
                    break;
                case MSG_ACCELERATE:
                    intent = (Intent) msg.obj;
                    AccControl.handleJsonIntent(AccService.this, intent);
                    break;
                case MSG_RESTART_ACCELERATION:
                    // Retries each package that has recorded failures and is still marked pending,
                    // telling the UI first.
                    Set<String> set = failureCounts != null ? failureCounts.keySet() : null;
                    if (set != null) {
                        for (String k : set) {
                            if (AppHelper.isPending(k)) {
                                EventBus.getDefault().post(new ReAccItemEvent(k));
                                startAccelerate(k, true, true);
                            }
                        }
                    }
                    break;
                case MSG_CONTROL_ITEM:
                    intent = (Intent) msg.obj;
                    p = intent.getStringExtra("package_name");
                    // A status of 1 stores the switch as enabled and starts the package unless it
                    // is the one already starting; any other value stops it without writing the
                    // switch.
                    if (intent.getIntExtra("switch_status", 0) == 1) {
                        PackageSwitchDao.enablePackage(getContentResolver(), p);
                        if (currentGame == null || !currentGame.match(p)) {
                            startAccelerate(p, true, true);
                        }
                    } else {
                        stopAccelerate(p, null);
                    }
                    break;
                case MSG_RELOAD:
                    loadAllAccelerators();
                    break;
            }
            onAppsChanged();
        }
    }

    /**
     * Carries an SDK answer to the handler: payload is the Game for acceleration responses and the
     * List<Game> for init responses, where pkg is null; code repeats msg.arg1.
     */
    private static class AccResult {
        public int code;
        public String pkg;
        public Object payload;
        public String message;
        public AccResult(int code, String pkg, Object payload, String message) {
            this.code = code;
            this.pkg = pkg;
            this.payload = payload;
            this.message = message;
        }
    }

    /**
     * Holds the service weakly so that a pending SDK call does not keep it alive. It forwards the
     * answer to the worker thread with the package and game captured at start, so MSG_ACC_RESPONSE
     * knows which game answered. CODE_OK is compared with SDK codes, and CODE_DISABLED is the code
     * used for the notice on stop.
     */
    private static class AccListener implements UUKitListener {
        static int CODE_OK = 0;
        static int CODE_DISABLED = -2;
        WeakReference<AccService> serviceRef;
        String pkg;
        Game game;

        AccListener(AccService context, String pkg, Game game) {
            serviceRef = new WeakReference<>(context);
            this.pkg = pkg;
            this.game = game;
        }

        @Override
        public void onResponse(int code, String msg) {
            LogReporter.logIfLoggable(TAG, "uu acc: " + pkg + " " + code + " " + msg);
            AccService context = serviceRef.get();
            if (context != null && !context.destroyed) {
                Message m = context.handler.obtainMessage(MSG_ACC_RESPONSE);
                m.arg1 = code;
                m.obj = new AccResult(code, pkg, game, msg);
                m.sendToTarget();
            }
        }

    }

    /**
     * When the SDK reports that its VPN service closed while games are still accelerating, shows
     * the VPN error notice with no package.
     */
    private static class VpnCloseListener implements VpnServiceCloseListener {
        private WeakReference<AccService> serviceRef;

        VpnCloseListener(AccService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onResponse() {
            AccService service = serviceRef.get();
            if (service != null && !service.destroyed) {
                ArrayList<Game> list = UUKit.getInstance().getAcceleratingGames();
                if (!list.isEmpty()) {
                    AccNotifier.showAccNotice(service, null, null, TrackingReporter.ERROR_VPN, null);
                }
            }
        }
    }

    /**
     * The repeating instance reports "on" and reschedules itself on the worker handler every
     * POLLING_DELAY until onAllStopped removes it; the other instance reports "off" once.
     */
    private static class PollingTask implements Runnable {
        boolean repeating;
        Handler handler;

        public PollingTask(boolean repeating, Handler handler) {
            this.repeating = repeating;
            this.handler = handler;
        }

        @Override
        public void run() {
            if (repeating) {
                AccNotifier.StatsCallback callback = new AccNotifier.StatsCallback(true);
                AccNotifier.reportAccOn(callback);
                handler.postDelayed(this, POLLING_DELAY);
            } else {
                AccNotifier.StatsCallback callback = new AccNotifier.StatsCallback(false);
                AccNotifier.reportAccOff(callback);
            }
        }
    }

    /**
     * Like AccListener, holds the service weakly and hands the game list and code to the worker
     * thread as MSG_INIT_RESPONSE.
     */
    private static class InitResponseListener implements InitListener {
        private WeakReference<AccService> serviceRef;

        InitResponseListener(AccService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onResponse(int code, List<Game> list, String message) {
            AccService service = serviceRef.get();
            LogReporter.logIfLoggable(TAG, "GamesHandler " + code + " " + message + " " + list);
            if (service != null && !service.destroyed) {
                Message m = service.handler.obtainMessage(MSG_INIT_RESPONSE);
                m.arg1 = code;
                m.obj = new AccResult(code, null, list, message);
                m.sendToTarget();
            }
        }
    }

    /**
     * Reloads switches on every provider change under the entry URI or its descendants, on the
     * worker thread that the handler passed in selects.
     */
    class AppListObserver extends ContentObserver {
        public AppListObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadAllAccelerators();
            onAppsChanged();
        }
    }
}
