/*
 * Singleton entry point of a game-acceleration SDK that routes selected game traffic through a
 * VPN. Callers must first supply the application, user id and client brand, then call init, which
 * loads the installed apps and starts a chain of tagged network requests whose callbacks receive
 * this instance. After start, a game's acceleration config is fetched, pingAccServers probes every
 * server, onSpeedTestFinished takes the best result, startVpn gets VPN consent or starts the
 * service, and applyRoutes hands an AccRule to ProxyManage. mCurrentGame marks a start in progress
 * until notifyResult clears it and reports a result code to the listener.
 */
package com.netease.uuromsdk;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.netease.ps.framework.utils.Logger;
import com.netease.ps.framework.utils.NetworkChecker;
import com.netease.uuromsdk.common.SdkConfig;
import com.netease.uuromsdk.activity.TranslucentActivity;
import com.netease.uuromsdk.activity.WebViewActivity;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.request.AccelerateRequest;
import com.netease.uuromsdk.request.AccessTokenRequest;
import com.netease.uuromsdk.request.AuthRequest;
import com.netease.uuromsdk.request.ConfigRequest;
import com.netease.uuromsdk.request.GamesRequest;
import com.netease.uuromsdk.request.HostRequest;
import com.netease.uuromsdk.ping.AbstractPinger;
import com.netease.uuromsdk.ping.Pinger;
import com.netease.uuromsdk.model.Acc;
import com.netease.uuromsdk.model.AppInfo;
import com.netease.uuromsdk.model.Config;
import com.netease.uuromsdk.model.Game;
import com.netease.uuromsdk.model.Host;
import com.netease.uuromsdk.model.NewFeedback;
import com.netease.uuromsdk.model.Route;
import com.netease.uuromsdk.model.SNIServer;
import com.netease.uuromsdk.model.response.AccResponse;
import com.netease.uuromsdk.utils.AppContext;
import com.netease.uuromsdk.utils.ConfigCache;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.LibraryChecker;
import com.netease.uuromsdk.utils.NativeUtils;
import com.netease.uuromsdk.utils.NetworkUtils;
import com.netease.uuromsdk.utils.ResourceHelper;
import com.netease.uuromsdk.vpn.AccRule;
import com.netease.uuromsdk.vpn.BoostProxy;
import com.netease.uuromsdk.vpn.ProxyManage;
import com.netease.uuromsdk.vpn.UUVpnService;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.greenrobot.eventbus.EventBus;

import vendor.net.http.request.dispatch.RequestSender;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UUKit {
    /**
     * Result codes passed to UUKitListener.onResponse, mostly through notifyResult; start sends
     * CODE_IS_WORKING directly when another game is still starting.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_IS_WORKING = 1;
    public static final int CODE_SDK_ERROR = 2;//SDK内部错误
    public static final int CODE_NETWORK_ERROR = 3;
    public static final int CODE_VPN_PERMISSION_CANCEL = 4;//用户取消了VPN权限
    public static final int CODE_SPEED_TEST_ERROR = 5;
    public static final int CODE_INVALID_TOKEN = 6;

    /**
     * Tag used for every FeedbackLogger entry written by this class.
     */
    private static final String BOOST = "BOOST";

    private static UUKit INSTANCE;
    private Pinger mPinger;
    private UUKitListener mUUKitListener;
    /**
     * Created once in the constructor, so the isRegistered check in initSdk always tests the same
     * object.
     */
    private Object mEventBusSubscriber;
    /**
     * Static, so it is set through setVpnServiceCloseListener but can be read without an instance.
     */
    public static VpnServiceCloseListener mVpnServiceCloseListener;
    /**
     * Filled during a speed test; pingAccServers replaces it with an empty list, and
     * onSpeedTestFinished takes element 0 as the best probe.
     */
    List<AbstractPinger.PingResult> mProbeList;
    Config mConfig;
    /**
     * Non-null from the point start begins fetching config until notifyResult runs; while it is
     * set, start, close(Game) and close() refuse to act.
     */
    Game mCurrentGame;
    /**
     * Chosen by onSpeedTestFinished and reset to null by both pingAccServers and notifyResult, so
     * applyRoutes never sees a probe from an earlier run.
     */
    AbstractPinger.PingResult mBestProbe;
    AccResponse mAccResponse;
    ArrayList<Game> mGames;
    private List<AppInfo> mInstalledApps = new ArrayList<>();
    PreferenceStore mPrefs;
    /**
     * Volatile because it is read from public calls; init runs fetchConfig while it is false and
     * only fetchGameStatus once it is true.
     */
    volatile boolean mInitialized = false;
    InitListener initListener;
    //SDK开始加速的时间
    long mAccelerateStartTime = -1;

    private UUKit() {
        mEventBusSubscriber = new UUKitEventSubscriber(this);
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from both creating one.
     */
    public static UUKit getInstance() {
        if (INSTANCE == null) {
            synchronized (UUKit.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UUKit();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * setApplication, setUserId and setClientBrand must all have been called before any public
     * operation. The id from setUserId is held in SdkConfig.userId.
     */
    private boolean checkPreconditions() {
        // The checks run in the order the setters are expected to be called; the first failure
        // logs one warning and returns false.
        if (AppContext.getContext() == null) {
            FeedbackLogger.getInstance().warn(BOOST, "请先调用 setApplication");
            return false;
        }

        if (TextUtils.isEmpty(SdkConfig.userId)) {
            FeedbackLogger.getInstance().warn(BOOST, "请先调用 setUserId");
            return false;
        }

        if (TextUtils.isEmpty(SdkConfig.clientBrand)) {
            FeedbackLogger.getInstance().warn(BOOST, "请先调用 setClientBrand");
            return false;
        }
        return true;
    }

    /**
     * Called by both init and feedback, so it must tolerate repeats: the preference store is
     * simply recreated, and registration is guarded because EventBus throws when the same
     * subscriber is registered twice.
     */
    private void initSdk() {
        NativeUtils.loadInnerSo();
        mPrefs = new PreferenceStore(AppContext.getContext());
        if (!EventBus.getDefault().isRegistered(mEventBusSubscriber)) {
            EventBus.getDefault().register(mEventBusSubscriber);
        }
    }

    /**
     * Synchronized on this, the same lock held by init, matchInstalledApps and
     * filterAvailableGames, so the list is not rebuilt while games are being matched. Clearing
     * first keeps repeated init calls from duplicating entries; a RuntimeException from the
     * package manager is swallowed, leaving the list empty or partly filled.
     */
    private synchronized void loadInstalledApplications() {
        PackageManager packageManager = AppContext.getContext().getPackageManager();
        mInstalledApps.clear();
        try {
            List<ApplicationInfo> installedApplications =
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo applicationInfo : installedApplications) {
                mInstalledApps.add(new AppInfo(applicationInfo));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * First request of the chain, sent only on the first init; HostCallback receives the response.
     */
    private void fetchConfig() {
        sendRequest(new HostRequest(new HostCallback(this)));
    }

    /**
     * Sends the package name of every installed app found by loadInstalledApplications; the
     * timestamp is always -1 here.
     */
    final void fetchGameStatus() {
        //包列表
        ArrayList<String> gamePackages = new ArrayList<>();
        for (AppInfo app : mInstalledApps) {
            gamePackages.add(app.packageName);
        }
        long timestamp = -1;
        sendRequest(new GamesRequest(timestamp, gamePackages, new GamesCallback(this)));
    }

    final void fetchAccList() {
        sendRequest(new ConfigRequest(new ConfigCallback(this)));
    }

    final void fetchFeedbackConfig() {
        sendRequest(new AuthRequest(new AuthCallback(this)));
    }

    /**
     * Adds every installed app the game matches to game.appInfos and returns true if at least one
     * matched.
     */
    private synchronized boolean matchInstalledApps(Game game) {
        boolean matched = false;
        for (AppInfo app : mInstalledApps) {
            if (game.match(app.packageName)) {
                game.appInfos.add(app);
                matched = true;
            }
        }
        return matched;
    }

    /**
     * Resets the probe state, then builds one ping target per Acc on port 9999. Each pingServer is
     * resolved with InetAddress.getByName on the calling thread; a name that cannot be resolved is
     * skipped, so the run may start with fewer targets than servers, or none.
     */
    final void pingAccServers() {
        if (mAccResponse == null) {
            FeedbackLogger.getInstance().error(BOOST, "mAccResponse is null");
            notifyResult(CODE_SDK_ERROR, "SDK内部错误:mAccResponse is null");
            return;
        }
        AbstractPinger.PingTarget target;
        final long startTime = System.currentTimeMillis();
        mProbeList = new ArrayList<>();
        mBestProbe = null;
        mPinger = new Pinger();
        mPinger.setListener(new SpeedTestCallback(this, startTime));

        // startTime is captured before the loop and handed to SpeedTestCallback, so DNS lookup
        // time is part of the measured duration.
        for (Acc acc : mAccResponse.acc) {
            try {
                target = new AbstractPinger.PingTarget(InetAddress.getByName(acc.pingServer), 9999);
                target.account = acc;
                mPinger.addTarget(target);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        mPinger.start();
    }

    /**
     * Worked example with ping=200, loss=100, load=100, loadThreshold=0.8, isp=50: avgTime 50 plus
     * rearDelay 30 gives 80 when includePing is false, adding 200-80=120; lossRate 0.1 adds 90 for
     * 210; total 1000 gives busyLoad 800, online 900 adds 100*(1-100/200)=50 for 260; weight 80
     * adds 40, returning 300. Within this class it is only called for logging.
     */
    int computeScore(AbstractPinger.PingResult result, boolean includePing) {
        float lossRate = result.lossRate;
        int avgTime = result.avgTime;

        if (!includePing) {
            avgTime += result.target.account.rearDelay;
        }

        // A loss rate of 1 means no reply at all, so the server scores 0 whatever its load.
        if (lossRate == 1) {
            return 0;
        }

        int score = 0;
        // Latency above mConfig.ping adds nothing rather than a negative amount.
        if (avgTime <= mConfig.ping) {
            score += mConfig.ping - avgTime;
        }
        // The compound assignment narrows the float product back to int, dropping the fraction.
        score += mConfig.loss * (1 - lossRate);

        Acc acc = result.target.account;
        // Above busyLoad the load bonus shrinks linearly from full at busyLoad to nothing at
        // total; below it the full bonus is given.
        int busyLoad = (int) (acc.total * mConfig.loadThreshold);
        if (acc.online < busyLoad) {
            score += mConfig.load;
        } else if (acc.online > acc.total) {
            score += 0;
        } else if (acc.total == busyLoad) {
            return 0;
        } else {
            score += mConfig.load * (1 - (float) (acc.online - busyLoad) / (acc.total - busyLoad));
        }

        return score + mConfig.isp * acc.weight / 100;
    }

    /**
     * Every request sent through here carries this instance as its tag.
     */
    private void sendRequest(Request request) {
        sendRequestWithTag(request, this);
    }

    private void sendRequestWithTag(Request request, Object tag) {
        request.setTag(tag);
        RequestSender.getInstance(AppContext.getContext()).send(request);
    }

    /**
     * Checks connectivity before sending; the early notifyResult clears mCurrentGame, so the
     * caller can retry start.
     */
    private void fetchAccConfig(Game game) {
        if (!NetworkChecker.isConnected(AppContext.getContext())) {
            FeedbackLogger.getInstance().info(BOOST, "获取加速配置但没有网络");
            notifyResult(CODE_NETWORK_ERROR, "网络错误");
            return;
        }
        sendRequest(new AccelerateRequest(game.gid, new AccCallback(this)));
    }

    /**
     * Builds the route set for the chosen node and registers it with ProxyManage; success is not
     * reported here, only failure.
     */
    final void applyRoutes() {
        AbstractPinger.PingResult probe = mBestProbe;
        if (probe == null) {
            FeedbackLogger.getInstance().error(BOOST, "测速结果为 null");
            notifyResult(CODE_SPEED_TEST_ERROR, "测速失败");
            return;
        }
        if (mAccResponse == null) {
            FeedbackLogger.getInstance().error(BOOST, "加速配置为 null");
            notifyResult(CODE_SDK_ERROR, "SDK内部错误:加速配置为 null");
            return;
        }
        Acc acc = probe.target.account;
        FeedbackLogger.getInstance().info(BOOST, "开始添加路由段");
        // Route and host lists are copied so the additions below do not grow mAccResponse's lists,
        // but the Host objects are shared, so SNI servers added to them stay in mAccResponse.
        List<Route> routeList = new ArrayList<>(mAccResponse.route);
        FeedbackLogger.getInstance().info(BOOST, "初始化Hosts加速与SNI加速");
        List<Host> hostList = new ArrayList<>(mAccResponse.hosts);
        for (Host host : hostList) {
            // A host with no SNI servers of its own falls back to the chosen node's sniIp, if it
            // has one.
            if (host.sniServers.isEmpty() && acc.sniIp != null) {
                host.sniServers.add(new SNIServer(acc.sniIp));
            }
            if (host.accTunnel) {
                for (SNIServer sniServer : host.sniServers) {
                    Route route = new Route(sniServer.ip, "255.255.255.255", true);
                    if (!routeList.contains(route)) {
                        routeList.add(route);
                    }
                }
            }
        }
        FeedbackLogger.getInstance().info(BOOST, "创建路由列表");
        List routeDomainList = new ArrayList<>(mAccResponse.routeDomains);
        if (!routeDomainList.isEmpty()) {
            // Only when there are route domains is the configured DNS server added as a
            // single-host route.
            routeList.add(new Route(SdkConfig.dnsServer, "255.255.255.255", true));
        }
        FeedbackLogger.getInstance().info(BOOST, "路由数量为 " + routeList.size());

        // Priority 2 when the best probe is the first result, otherwise 1; indexOf returns -1 for
        // a probe not in the list, which keeps priority 1. Via onSpeedTestFinished the best probe
        // is always element 0.
        int priority = 1;
        int index = mProbeList.indexOf(mBestProbe);
        if (index == 0) {
            priority = 2;
        }
        if (!ProxyManage.addGameRoute(acc, new AccRule(mCurrentGame.gid, routeList, routeDomainList, hostList, ConfigCache.isTcpEncryptionEnabled(), mCurrentGame.dualChannel), priority)) {
            FeedbackLogger.getInstance().error(BOOST, "添加路由失败");
            notifyResult(CODE_SDK_ERROR, "SDK内部错误:添加路由失败");
        }
    }

    /**
     * Linear search by gid; returns null when no game list has been stored yet or nothing matches.
     */
    private Game findGameById(String gameId) {
        if (mGames == null) {
            return null;
        }
        for (Game game : mGames) {
            if (game.gid.equals(gameId)) {
                return game;
            }
        }
        return null;
    }

    /**
     * Returns only games matching at least one installed app, in input order; null input yields an
     * empty list. Matching also fills each game's appInfos as a side effect.
     */
    synchronized List<Game> filterAvailableGames(ArrayList<Game> games) {
        List<Game> availableGames = new ArrayList<>();
        if (games == null) {
            return availableGames;
        }
        for (Game game : games) {
            if (matchInstalledApps(game)) {
                availableGames.add(game);
            }
        }
        return availableGames;
    }

    /**
     * Returns true when acceleration goes on, either immediately or after the consent dialog, and
     * false so onSpeedTestFinished reports CODE_SDK_ERROR.
     */
    private boolean startVpn() {
        // With the service already running no permission step is needed; the new game's routes are
        // added right away.
        if (UUVpnService.isServiceRunning()) {
            FeedbackLogger.getInstance().info(BOOST, "VpnService已开启");
            applyRoutes();
            return true;
        }
        try {
            Context c = AppContext.getContext();
            // VpnService.prepare returns an Intent when the user must still grant VPN consent, and
            // null when consent already exists.
            Intent intent = VpnService.prepare(c);
            if (intent != null) {
                intent.putExtra("is_from_user", true);
                intent.putExtra("gid", mCurrentGame.gid);
                // Checked only after the extras are set; an obscured screen aborts before the
                // consent dialog is shown.
                if (SdkConfig.isScreenObscured()) {
                    return false;
                }
                try {
                    FeedbackLogger.getInstance().info(BOOST, "显示Vpn授权对话框");
                    // The forwarder receives the dialog's result, which is expected to reach
                    // onVpnPermissionResult.
                    TranslucentActivity.launch(c, intent, new ActivityResultForwarder(this, c));
                    return true;
                } catch (ActivityNotFoundException e) {
                    FeedbackLogger.getInstance().error(BOOST, "系统Vpn功能被阉割: com.android.vpndialogs/com.android.vpndialogs.ConfirmDialog not found");
                    return false;
                }
            } else {
                FeedbackLogger.getInstance().error(BOOST, "开启VpnService");
                // 已有VPN授权，直接按授权成功处理
                onVpnPermissionResult(c, TranslucentActivity.REQUEST_VPN_PERMISSION, Activity.RESULT_OK);
                return true;
            }
        } catch (NullPointerException e) {
            FeedbackLogger.getInstance().error(BOOST, "调用VpnService.prepare(this)时发生NPE异常");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Continues only while mPinger is set and at least one result arrived. mPinger is cleared
     * first, so a repeated call falls into the speed-test failure branch. The scores logged for
     * each probe do not affect which probe is chosen.
     */
    final void onSpeedTestFinished() {
        String errorMessage;
        int code = CODE_SPEED_TEST_ERROR;
        if (mPinger != null && !mProbeList.isEmpty()) {
            mPinger = null;
            mBestProbe = mProbeList.get(0);
            for (AbstractPinger.PingResult probe : mProbeList) {
                Acc acc = probe.target.account;
                FeedbackLogger.getInstance().info(BOOST, "选择路由节点 " + acc.ip + ":" + acc.port + "(" + computeScore(probe, false) + ")");
            }

            if (startVpn()) {
                return;
            } else {
                code = CODE_SDK_ERROR;
                errorMessage = "SDK内部错误开启VPN失败";
                // Both branches report the same code and message; only the log line differs when
                // the screen is obscured.
                if (SdkConfig.isScreenObscured()) {
                    FeedbackLogger.getInstance().error(BOOST, "检测到屏幕浮层，显示提示");
                } else {
                    FeedbackLogger.getInstance().error(BOOST, "开启VPN失败");
                }
            }
        } else {
            errorMessage = "测速失败";
            FeedbackLogger.getInstance().error(BOOST, "测速失败");
        }
        notifyResult(code, errorMessage);
    }

    /**
     * Any result other than RESULT_CANCELED counts as granted and starts UUVpnService with the
     * current gid. An unexpected request code is only logged, so no result is reported and
     * mCurrentGame stays set.
     */
    final void onVpnPermissionResult(Context context, int requestCode, int resultCode) {
        FeedbackLogger.getInstance().info(BOOST, "加速详情：检查回调");
        if (requestCode == TranslucentActivity.REQUEST_VPN_PERMISSION) {
            if (resultCode == Activity.RESULT_CANCELED) {
                notifyResult(CODE_VPN_PERMISSION_CANCEL, "取消了VPN授权");
            } else {
                FeedbackLogger.getInstance().info(BOOST, "开启VpnService");
                Intent intent = new Intent(context, UUVpnService.class);
                intent.putExtra("is_from_user", true);
                intent.putExtra("gid", mCurrentGame.gid);
                context.startService(intent);
            }
        } else {
            FeedbackLogger.getInstance().error(BOOST, "onActivityResult 非法回调");
        }
    }

    /**
     * Logs the message, HTTP status and body when present; the body bytes are decoded with the
     * platform default charset.
     */
    void logVolleyError(VolleyError error) {
        if (error != null) {
            FeedbackLogger.getInstance().error(BOOST, "VolleyError---" + error.getMessage());
            if (null != error.networkResponse) {
                FeedbackLogger.getInstance().error(BOOST, "VolleyError statusCode---" + error.networkResponse.statusCode);

                byte[] data = error.networkResponse.data;

                if (data != null) {
                    FeedbackLogger.getInstance().error(BOOST, "VolleyError body---->" + new String(data));
                }
            }
        }
    }

    /**
     * In-progress state is cleared before the listener runs, so the listener may call start again
     * from inside onResponse. On failure with no game accelerated, close() runs, and it is not
     * blocked by its own mCurrentGame check because that field was just nulled.
     */
    void notifyResult(int code, String message) {
        mCurrentGame = null;
        mBestProbe = null;

        if (code != CODE_SUCCESS && ProxyManage.getAcceleratedGids().isEmpty()) {
            close();
        }
        if (mUUKitListener != null) {
            mUUKitListener.onResponse(code, message);
        }
    }

    /**
     * Requires preconditions, a finished init and the optional libraries. Universal Image Loader
     * is configured on every call, with an unlimited disk cache, LIFO task order and 13 percent of
     * memory for images, before the feedback page opens.
     */
    public void feedbackWebView() {
        if (!checkPreconditions()) {
            return;
        }

        if (!mInitialized) {
            FeedbackLogger.getInstance().warn(BOOST, "请先调用init");
            return;
        }

        if (!LibraryChecker.hasAllOptionalLibs()) {
            FeedbackLogger.getInstance().warn(BOOST, "feedbackWebView功能不可用，缺少相关的jar包");
            return;
        }

        //UniversalImageLoader
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(600, true, true, false))
            .showImageForEmptyUri(ResourceHelper.getDrawableResId(AppContext.getContext(), "uu_ic_placeholder"))
            .showImageOnFail(ResourceHelper.getDrawableResId(AppContext.getContext(), "uu_ic_placeholder"))
            .showImageOnLoading(ResourceHelper.getDrawableResId(AppContext.getContext(), "uu_ic_placeholder"))
            .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(AppContext.getContext())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(AppContext.getContext(), true)))
            .memoryCacheSizePercentage(13)
            .defaultDisplayImageOptions(displayImageOptions)
            .build();
        ImageLoader.getInstance().init(config);

        WebViewActivity.launch(AppContext.getContext(), "用户反馈", SdkConfig.FeedbackConfig.feedbackPageUrl, "");
    }

    /**
     * 反馈
     */
    public void feedback(String content, String contact, UUKitListener listener) {
        // Invalid arguments only log a warning; the listener is never called in that case.
        if (!checkPreconditions()) {
            return;
        }

        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(contact) || listener == null) {
            FeedbackLogger.getInstance().warn(BOOST, "参数错误");
            return;
        }

        if (!mInitialized) {
            FeedbackLogger.getInstance().warn(BOOST, "请先调用init");
            return;
        }

        initSdk();

        NewFeedback feedback = new NewFeedback();
        PreferenceStore prefs = new PreferenceStore(AppContext.getContext());

        // Missing keys yield null, so the feedback may carry no last game or last acceleration
        // node.
        String lastGame = prefs.getDecryptedString("last_game", null);
        String lastAcc = prefs.getDecryptedString("last_acc", null);
        feedback.content = content;
        feedback.contact = contact;
        feedback.lastGame = lastGame;
        feedback.lastAcc = lastAcc;
        feedback.networkType = NetworkUtils.getActiveNetworkType();

        FeedbackLogger.getInstance().setFeedback(feedback);
        // The upload result reaches the caller's listener through FeedbackCallback.
        FeedbackLogger.getInstance().setUploadListener(new FeedbackCallback(this, listener));
        FeedbackLogger.getInstance().upload();
    }

    /**
     * Validates input and refuses while another start is pending, then fetches the game's
     * acceleration config unless ProxyManage already holds a route model for it.
     */
    public void start(Game game, UUKitListener listener) {
        if (!checkPreconditions()) {
            return;
        }

        if (listener == null || game == null) {
            FeedbackLogger.getInstance().warn(BOOST, "start \u53c2\u6570\u9519\u8bef");
            return;
        }

        if (!mInitialized) {
            FeedbackLogger.getInstance().warn(BOOST, "start \u8bf7\u5148\u8c03\u7528init");
            return;
        }

        //上一个游戏的加速尚未完成
        if (mCurrentGame != null) {
            FeedbackLogger.getInstance().warn(BOOST, "start \u8bf7\u7b49\u5f85\u4e0a\u4e00\u4e2a\u6e38\u620f\u52a0\u901f\u5b8c\u6bd5");
            // The listener is replaced only after this check, so CODE_IS_WORKING goes to the
            // listener of the start still in progress, not the new caller.
            if (mUUKitListener != null) {
                mUUKitListener.onResponse(CODE_IS_WORKING, "\u6b63\u5728\u542f\u52a8\u52a0\u901f\u4e2d");
            }
            return;
        }

        mAccelerateStartTime = System.currentTimeMillis();

        FeedbackLogger.getInstance().info(BOOST, "加速游戏：" + game.name);
        mUUKitListener = listener;

        // When the game is already accelerated, only a warning is logged: the new listener has
        // been stored, but it receives no response and mCurrentGame stays null.
        if (ProxyManage.getRouteModel(game.gid) == null) {
            mCurrentGame = game;
            fetchAccConfig(game);
        } else {
            FeedbackLogger.getInstance().warn(BOOST, "start \u6e38\u620f\u5df2\u7ecf\u5728\u52a0\u901f\u4e2d");
        }

    }


    /**
     * Stops one game's acceleration, but only when no start is pending and the VPN service is
     * running.
     */
    public void close(Game game) {
        if (!checkPreconditions()) {
            return;
        }
        if (game == null) {
            FeedbackLogger.getInstance().warn(BOOST, "参数错误");
            return;
        } else if (!mInitialized) {
            FeedbackLogger.getInstance().warn(BOOST, "请先调用init");
            return;
        }

        if (mCurrentGame != null) {
            FeedbackLogger.getInstance().warn(BOOST, "正在启动加速中");
        } else {
            if (UUVpnService.isServiceRunning()) {
                ProxyManage.stopAcceleration(game);
            } else {
                FeedbackLogger.getInstance().warn(BOOST, "VPNService已经关闭");
            }
        }

    }

    /**
     * Shuts down through ProxyManage.closeDivider; a missing init is only logged, but a pending
     * start blocks it.
     */
    public void close() {
        if (!checkPreconditions()) {
            return;
        }

        if (!mInitialized) {
            FeedbackLogger.getInstance().warn(BOOST, "请先调用init");
        }
        if (mCurrentGame != null) {
            FeedbackLogger.getInstance().warn(BOOST, "正在启动加速中");
            return;
        }
        ProxyManage.closeDivider();
    }


    /**
     * Synchronized, so two init calls cannot load the app list at once. The listener is replaced
     * on every call, and a second init refreshes only the game status using the newly loaded app
     * list.
     */
    public synchronized void init(InitListener initListener) {
        if (!checkPreconditions()) {
            return;
        }

        if (initListener == null) {
            FeedbackLogger.getInstance().warn(BOOST, "init 参数错误");
            return;
        }

        initSdk();

        this.initListener = initListener;


        Logger.log("time loadInstalledApplication begin:" + System.currentTimeMillis());

        loadInstalledApplications();
        Logger.log("time loadInstalledApplication end:" + System.currentTimeMillis());

        if (!mInitialized) {
            fetchConfig();
        } else {
            fetchGameStatus();
        }
    }

    /**
     * Null is ignored with a warning and the previous context stays in place.
     */
    public void setApplication(Application application) {
        if (application == null) {
            FeedbackLogger.getInstance().warn(BOOST, "setApplication 参数错误");
        } else {
            AppContext.setContext(application);
        }
    }

    /**
     * An empty id is ignored, so an earlier valid id is kept.
     */
    public void setUserId(String id) {
        if (TextUtils.isEmpty(id)) {
            FeedbackLogger.getInstance().warn(BOOST, "setUserId 参数错误");
        } else {
            SdkConfig.userId = id;
        }
    }

    /**
     * An empty brand is ignored, so an earlier valid brand is kept.
     */
    public void setClientBrand(String brand) {
        if (TextUtils.isEmpty(brand)) {
            FeedbackLogger.getInstance().warn(BOOST, "setClientBrand 参数错误");
        } else {
            SdkConfig.clientBrand = brand;
        }
    }

    /**
     * Merges into the existing headers, with new values replacing same-named keys. The first call
     * stores the caller's map itself, so later merges write into that map.
     */
    public void setHeaderMap(HashMap<String, String> headerMap) {
        if (headerMap == null) {
            FeedbackLogger.getInstance().warn(BOOST, "setHeaderMap 参数错误");
        } else {
            if (SdkConfig.extraHeaders != null) {
                for (String key : headerMap.keySet()) {
                    if (SdkConfig.extraHeaders.containsKey(key)) {
                        SdkConfig.extraHeaders.remove(key);
                    }
                    SdkConfig.extraHeaders.put(key, headerMap.get(key));
                }
            } else {
                //直接使用
                SdkConfig.extraHeaders = headerMap;
            }
        }

    }

    /**
     * Reads the multi-tunnel setting from ConfigCache; setWifi4GAssistEnabled writes the same
     * setting.
     */
    public boolean isWifi4GAssistEnabled() {
        return ConfigCache.isMultiTunnelBoostEnabled();
    }

    public void setWifi4GAssistEnabled(boolean enabled) {
        ConfigCache.setMultiTunnelBoostEnabled(enabled);
    }

    public void setVpnServiceCloseListener(VpnServiceCloseListener vpnServiceCloseListener) {
        UUKit.mVpnServiceCloseListener = vpnServiceCloseListener;
    }

    /**
     * Also loads the native library, as initSdk does.
     */
    public void useLog(boolean enable) {
        Logger.setEnabled(enable);
        NativeUtils.loadInnerSo();
    }

    /**
     * Maps every accelerated gid to its Game from the stored list; gids with no matching game are
     * left out.
     */
    public ArrayList<Game> getAcceleratingGames() {
        if (!checkPreconditions()) {
            return new ArrayList<>();
        }

        if (!mInitialized) {
            FeedbackLogger.getInstance().warn(BOOST, "请先调用init");
            return new ArrayList<>();
        }
        ArrayList<Game> games = new ArrayList<>();
        for (String gid : ProxyManage.getAcceleratedGids()) {
            Game game = findGameById(gid);
            if (game != null) {
                games.add(game);
            }
        }

        return games;
    }

    /**
     * Passes false to FeedbackLogger.getLogFile.
     */
    public File getLogFile() {
        return FeedbackLogger.getInstance().getLogFile(false);
    }

    /**
     * Unlike the other public operations it skips precondition and init checks; the outcome
     * reaches the listener through AccessTokenCallback.
     */
    public void testAccessToken(String accessToken, UUKitListener uuKitListener) {
        sendRequest(new AccessTokenRequest(accessToken, new AccessTokenCallback(this, uuKitListener)));
    }

    /**
     * Pings only the node already in use by the game's BoostProxy; if the game is not accelerated,
     * a warning is logged and the listener is never called.
     */
    public void getDelays(Game game, final DelaysListener listener) {
        if (!checkPreconditions()) {
            return;
        }

        if (listener == null || game == null) {
            FeedbackLogger.getInstance().warn(BOOST, "getDelays 参数错误");
            return;
        }

        if (!mInitialized) {
            FeedbackLogger.getInstance().warn(BOOST, "getDelays 请先调用init");
            return;
        }

        BoostProxy boostProxy = ProxyManage.getBoostProxy(game.gid);
        if (boostProxy != null) {
            final long startTime = System.currentTimeMillis();
            Pinger pinger = new Pinger();
            pinger.setListener(new DelaysTestCallback(this, startTime, listener));
            AbstractPinger.PingTarget target;
            try {
                // If the ping server cannot be resolved, the pinger still starts, with no target.
                target = new AbstractPinger.PingTarget(InetAddress.getByName(boostProxy.acc.pingServer), 9999);
                target.account = boostProxy.acc;
                pinger.addTarget(target);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            pinger.start();
        } else {
            FeedbackLogger.getInstance().warn(BOOST, "getDelays 游戏不在加速中，无法获取延迟");
        }

    }
}
