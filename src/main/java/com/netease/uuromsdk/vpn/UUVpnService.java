/*
 * Runs the device VPN interface that carries accelerated traffic. onStartCommand builds and
 * establishes the tunnel, hands its file descriptor to the divider through ProxyManage and records
 * the enabled flag; checkAndCloseVpn, onRevoke and onDestroy take it down again. From onCreate to
 * onDestroy the service subscribes to EventBus, to track whether a reconnect notice was logged and
 * to register the network binder once a proxy runs. isServiceRunning lets other code check whether
 * all of this is up.
 */
package com.netease.uuromsdk.vpn;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;

import com.netease.ps.framework.utils.DeviceUtils;
import com.netease.ps.framework.utils.Logger;
import com.netease.uuromsdk.UUKit;
import com.netease.uuromsdk.VpnServiceCloseListener;
import com.netease.uuromsdk.common.SdkConfig;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.event.AccStopEvent;
import com.netease.uuromsdk.event.DividerRunningResult;
import com.netease.uuromsdk.event.MainLinkRunningResult;
import com.netease.uuromsdk.event.MainLinkStartReconnectEvent;
import com.netease.uuromsdk.event.Miui9VpnFailedResult;
import com.netease.uuromsdk.event.ProxyRunningEvent;
import com.netease.uuromsdk.event.VpnDestroyEvent;
import com.netease.uuromsdk.event.VpnEstablishResult;
import com.netease.uuromsdk.utils.AppContext;
import com.netease.uuromsdk.utils.ConfigCache;
import com.netease.uuromsdk.utils.ErrorReporter;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.MiuiUtils;
import com.netease.uuromsdk.utils.NetworkBinder;
import com.netease.uuromsdk.utils.ReceiverRegistry;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UUVpnService extends VpnService {
    public static final String DNS_1 = "114.114.114.114";
    public static final String DNS_2 = "223.5.5.5";

    /**
     * Set on every start from the intent extra, and false when the system restarts the service
     * with no intent.
     */
    boolean isFromUser = true;
    public static final String EXTRA_IS_FROM_USER = "is_from_user";
    public static final String EXTRA_GID = "gid";

    /**
     * The established tunnel, owned here; in this class only checkAndCloseVpn closes and nulls it.
     */
    private ParcelFileDescriptor vpnInterface;

    /**
     * Whether the reconnect notice was logged for the current drop; a successful login or an
     * AccStopEvent clears it.
     */
    private boolean reconnectNotified = false;

    private Divider proxyCallback = new VpnDividerImpl(this);
    /**
     * In this class it is set to false only after a failed divider start. While it is true,
     * checkAndCloseVpn keeps the VPN open.
     */
    boolean dividerRunning = false;


    /**
     * 检查是否能关闭vpn服务，divider仍在运行时不关闭
     */
    final void checkAndCloseVpn() {
        FeedbackLogger.getInstance().logInfo("BOOST", "检查并关闭VpnService");
        if (dividerRunning) {
            FeedbackLogger.getInstance().logInfo("BOOST", "divider仍在运行中");
            return;
        }
        try {
            // Nulling the field after close stops a second call from closing the descriptor again.
            // stopSelf still runs when close throws.
            if (vpnInterface != null) {
                FeedbackLogger.getInstance().logInfo("BOOST", "关闭虚拟网卡文件描述符");
                vpnInterface.close();
                vpnInterface = null;
            }
        } catch (IOException e) {
            FeedbackLogger.getInstance().logError("BOOST", "关闭虚拟网卡文件描述符失败：" + e.getMessage());
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        stopSelf();
    }

    private void clearDnsCache() {
        //清理DNS缓存
        try {
            // A hidden static method reached by reflection, hence the null target. When the method
            // is absent, the failure is only logged.
            Method method = InetAddress.class.getMethod("clearDnsCache");
            method.invoke(null);
        } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            FeedbackLogger.getInstance().logError("BOOST", "清理DNS缓存失败");
        }
    }

    private boolean startDivider() {
        if (vpnInterface != null) {
            // The route hosts and the listener are set before the start, so they are in place when
            // the divider begins. The divider receives the raw descriptor number, while
            // vpnInterface keeps ownership.
            ProxyManage.setRouteHosts(ConfigCache.getDomainBlackList());
            ProxyManage.setListener(proxyCallback);
            ProxyManage.startDivider(vpnInterface.getFd());
            FeedbackLogger.getInstance().logInfo("BOOST", "开启divdier");
            return true;
        } else {
            FeedbackLogger.getInstance().logError("BOOST", "开启divider失败，参数异常");
        }
        return false;
    }

    /**
     * Returning false on that exception reports the socket as not protected instead of crashing
     * the caller.
     */
    @Override
    public boolean protect(Socket socket) {
        try {
            return super.protect(socket);
        } catch (NullPointerException e) {
            // super.protect may throw NullPointerException
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean protect(DatagramSocket socket) {
        try {
            return super.protect(socket);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void resetReconnectFlag() {
        reconnectNotified = false;
    }

    public static boolean isServiceRunning() {
        final Context context = AppContext.getContext();

        // The enabled flag alone may be stale, so the listener and the running service are checked too.
        boolean enabled = new PreferenceStore(context).getBoolean("vpn_enabled", false);
        if (!enabled) {
            return false;
        }

        if (ProxyManage.getListener() == null) {
            return false;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            //noinspection deprecation
            if (UUVpnService.class.getName().equals(service.service.getClassName())) {
                // A service of the same class from another package, or one that is bound but not
                // started, does not count.
                if (service.started && service.service.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccStopEvent(AccStopEvent event) {
        resetReconnectFlag();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FeedbackLogger.getInstance().logInfo("BOOST", "VpnService启动");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        stopForeground(true);

        EventBus.getDefault().post(new VpnDestroyEvent());
        FeedbackLogger.getInstance().logInfo("BOOST", "VpnService关闭");

        //清除打开加速的标志
        new PreferenceStore(getApplicationContext()).putBoolean("vpn_enabled", false).apply();
        // 停止vpn时解注册
        NetworkBinder.unregister(this);

        //  清理DNS缓存
        clearDnsCache();

        // Because vpn_enabled was cleared above, isServiceRunning returns false from here on. The
        // close listener is told before ProxyManage.stopVPN runs.
        VpnServiceCloseListener closeListener = UUKit.mVpnServiceCloseListener;
        if (closeListener != null) {
            closeListener.onResponse();
        }
        ProxyManage.stopVPN();

        ReceiverRegistry.unregister(getApplicationContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainlinkRunningResult(MainLinkRunningResult result) {
        if (result.isSuccess) {
            resetReconnectFlag();
        }
    }

    @Subscribe
    public void onMainlinkStartReconnectEvent(MainLinkStartReconnectEvent event) {
        // No thread mode is given, so this runs on the thread that posted the event. Only the
        // first drop after a reset is logged.
        if (reconnectNotified) return;
        reconnectNotified = true;
        FeedbackLogger.getInstance().logWarn("BOOST", "显示重连通知");
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onProxyRunningEvent(ProxyRunningEvent event) {
        // Runs on an EventBus background thread; an event for a stopped proxy registers nothing.
        if (event.isRunning) {
            // 注册网络切换事件
            NetworkBinder.register(this);
        }
    }

    @Override
    public void onRevoke() {
        FeedbackLogger.getInstance().logWarn("BOOST", "其他Vpn程序启动，开始关闭UU加速");
        // closeDivider clears the accelerated games before onDestroy calls the close listener: tell it here, while they are listed.
        if (UUKit.mVpnServiceCloseListener != null) {
            UUKit.mVpnServiceCloseListener.onResponse();
        }
        ProxyManage.closeDivider();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("onStartCommand() called with: intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");

        String gid = null;
        // Android restarts a START_STICKY service with a null intent after killing it; gid then
        // stays null.
        if (intent != null) {
            isFromUser = intent.getBooleanExtra(EXTRA_IS_FROM_USER, false);
            gid = intent.getStringExtra(EXTRA_GID);
        } else {
            isFromUser = false;
            FeedbackLogger.getInstance().logInfo("BOOST", "重启VpnService");
        }
        clearDnsCache();
        Builder builder = new Builder();
        builder.setSession("UURomSDK").addAddress("26.26.26.1", 24).setMtu(SdkConfig.MTU).addDnsServer(DNS_1).addDnsServer(DNS_2)
                .addRoute("0.0.0.0", 0);

        if (DeviceUtils.supportsAllowFamily()) {
            builder.allowFamily(OsConstants.AF_INET);
        }
        // addDisallowedApplication exists only from API 21, so on older devices every app is
        // tunneled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // A package that is not installed is skipped; the exclusions after it, including
                // the host package, still apply.
                for (String disallowedApp : ConfigCache.getDisallowedApplications()) {
                    try {
                        builder.addDisallowedApplication(disallowedApp);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
                // The host package is excluded from the tunnel unless gid equals
                // SdkConfig.HOST_APP_GID.
                if (!SdkConfig.HOST_APP_GID.equals(gid)) {
                    // A null gid, as after a system restart, also takes this branch.
                    FeedbackLogger.getInstance().logInfo("BOOST", "disallow uu package name: " + gid);
                    builder.addDisallowedApplication(getPackageName());
                }

            } catch (PackageManager.NameNotFoundException ignored) {

            }
        }
        try {
            // establish returns null when the app has not been granted VPN permission through
            // VpnService.prepare; that case is handled after the catch.
            vpnInterface = builder.establish();
            FeedbackLogger.getInstance().logInfo("BOOST", "获取虚拟网卡文件描述符");
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            // A SecurityException naming INTERACT_ACROSS_USERS on the version MiuiUtils detects
            // gets its own event instead of the general failure.
            if (e instanceof SecurityException && MiuiUtils.isMiui() && MiuiUtils.isMiuiV9() && e.getMessage() != null && e.getMessage().contains("android.permission.INTERACT_ACROSS_USERS")) {
                EventBus.getDefault().post(new Miui9VpnFailedResult());
            } else {
                EventBus.getDefault().post(new VpnEstablishResult(false));
            }
            stopSelf();
            FeedbackLogger.getInstance().logError("BOOST", "获取虚拟网卡文件描述符失败：" + e.getMessage());
            // Failure paths return START_NOT_STICKY, so the system does not restart a service that
            // could not build its tunnel.
            return START_NOT_STICKY;
        }
        if (vpnInterface == null) {
            FeedbackLogger.getInstance().logError("BOOST", "虚拟网卡文件描述符为null");
            EventBus.getDefault().post(new VpnEstablishResult(false));
            stopSelf();
            return START_NOT_STICKY;
        }

        boolean success = startDivider();
        if (!success) {
            EventBus.getDefault().post(new DividerRunningResult(false));
            // Marking the divider as stopped lets a later checkAndCloseVpn close the descriptor
            // and stop the service.
            dividerRunning = false;
        }

        //保存已开启的标志
        new PreferenceStore(getApplicationContext()).putBoolean("vpn_enabled", true).apply();
        // 开始vpn时注册
        NetworkBinder.register(this);
        // START_STICKY lets the system restart the service after it is killed; the restart arrives
        // with a null intent, handled above.
        return START_STICKY;
    }

}
