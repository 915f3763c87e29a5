/*
 * Static helpers that decide whether to request a QoS session on mobile data and manage its
 * lifecycle. refreshQoS is the entry point: it cancels the keep-alive alarm, then either cancels
 * the stored session when shouldApplyQoS fails or starts PrivateIpCheckTask on the serial
 * AsyncTask executor. The session id is kept encrypted in PreferenceStore under "qos_id", written
 * by saveQosId, read by loadQosId and removed by clearQosId. Requests go through RequestSender
 * with callback objects, and one shared PendingIntent drives both starting and cancelling the
 * repeating keep-alive alarm.
 */
package com.netease.uuromsdk.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.uuromsdk.model.ApplyQoS;
import com.netease.uuromsdk.model.QoSTarget;
import com.netease.uuromsdk.ping.AbstractPinger;
import com.netease.uuromsdk.ping.Pinger;
import com.netease.uuromsdk.receiver.QoSKeepAliveReceiver;
import com.netease.uuromsdk.request.ApplyQoSRequest;
import com.netease.uuromsdk.request.CancelQoSRequest;
import com.netease.uuromsdk.request.RawStringRequest;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.vpn.ProxyManage;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

import vendor.net.http.request.dispatch.RequestSender;

public class QoSHelper {
    /**
     * Built during class initialization from AppContext, so AppContext.setContext must run before
     * QoSHelper is first used. One instance serves start and cancel, so AlarmManager.cancel
     * matches the alarm set by startKeepAliveAlarm.
     */
    private static final PendingIntent keepAliveIntent = PendingIntent.getBroadcast(
            AppContext.getContext(), 11223,
            new Intent(AppContext.getContext(), QoSKeepAliveReceiver.class),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );

    private static void cancelKeepAliveAlarm(
            Context context
    ) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE
        );
        alarmManager.cancel(keepAliveIntent);
    }

    /**
     * Returns the first IPv4 address that is not wildcard, loopback or link-local, in interface
     * enumeration order, skipping interfaces named tun*. Null when nothing qualifies or
     * enumeration throws SocketException.
     */
    static String getLocalIpAddress() {
        try {
            for (NetworkInterface netInterface
                    : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (netInterface.getName().startsWith("tun")) {
                    continue;
                }
                for (InterfaceAddress address : netInterface.getInterfaceAddresses()) {
                    InetAddress inetAddress = address.getAddress();
                    if (inetAddress.isAnyLocalAddress()
                            || inetAddress.isLoopbackAddress()
                            || inetAddress.isLinkLocalAddress()) {
                        continue;
                    }
                    // Check if ip address is IPv6
                    if (inetAddress instanceof Inet6Address) {
                        continue;
                    }
                    return inetAddress.getHostAddress();
                }
            }
        }
        catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * phone is written into qos before logging, so both the log line and the request carry it; the
     * same qos goes to ApplyQoSCallback.
     */
    static void applyQoS(Context context, ApplyQoS qos, String phone) {
        qos.phone = phone;
        FeedbackLogger.getInstance().logInfo("DATA", "调用QoS API: " + qos.toString());
        RequestSender.getInstance(context).send(new ApplyQoSRequest(qos, new ApplyQoSCallback(context, qos)));
    }

    static void clearQosId(
            Context context
    ) {
        new PreferenceStore(context)
                .remove("qos_id")
                .apply();
    }

    /**
     * True only on a connected or connecting mobile network with Wi-Fi not connected and
     * TelephonyManager reporting LTE. The listed 2G and 3G types return false; IDEN, UNKNOWN,
     * TD_SCDMA and any unlisted type, such as NR, fall through to false.
     */
    private static boolean isOnLteWithoutWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)
                ;
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI
        );
        if (wifiNetInfo.isConnected()) {
            return false;
        }
        NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE
        );
        if (mobileNetInfo == null) {
            return false;
        }
        if (!mobileNetInfo.isConnectedOrConnecting()) {
            return false;
        }
        switch (((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE))
                .getNetworkType()
        ) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return false;

            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
        }
        return false;
    }

    /**
     * Returns null when no id is stored.
     */
    private static String loadQosId(Context context) {
        return new PreferenceStore(context)
                .getDecryptedString("qos_id", null);
    }

    /**
     * Resolves host, which may run a DNS lookup on the calling thread, then pings it on port 9999
     * with ProbeResultLogCallback; an unresolvable host is printed and no ping starts.
     */
    static void pingHost(
            boolean succeeded, String publicIp, final String host, long savedTime
    ) {
        try {
            new Pinger()
                    .addTarget(new AbstractPinger.PingTarget(InetAddress.getByName(host), 9999))
                    .setListener(new ProbeResultLogCallback())
                    .start();
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as pingHost but for target.ip, reporting to SpeedTestLogCallback.
     */
    static void pingTarget(boolean succeeded, String publicIp, QoSTarget target) {
        try {
            new Pinger()
                    .addTarget(new AbstractPinger.PingTarget(InetAddress.getByName(target.ip), 9999))
                    .setListener(new SpeedTestLogCallback())
                    .start();
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * The alarm is cancelled on both branches before anything else. SERIAL_EXECUTOR runs queued
     * AsyncTasks one at a time, so checks started by rapid refreshes run in order rather than
     * concurrently.
     */
    public static void refreshQoS(Context context) {
        FeedbackLogger.getInstance().logInfo("DATA", "修改QoS配置");
        cancelKeepAliveAlarm(context);
        if (!shouldApplyQoS(context)) {
            cancelQoS(context);
            return;
        }
        PrivateIpCheckTask task = new PrivateIpCheckTask(context);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private static void cancelQoS(Context context) {
        FeedbackLogger.getInstance().logInfo("DATA", "取消QoS");
        cancelKeepAliveAlarm(context);
        String qosId = loadQosId(context);
        // Without a stored id, null or empty, no cancel request is sent.
        if (TextUtils.isEmpty(qosId)) {
            return;
        }
        RequestSender.getInstance(context).send(new CancelQoSRequest(qosId, new CancelQoSCallback(context)));
    }

    static void saveQosId(Context context, String id) {
        new PreferenceStore(context)
                .putEncryptedString("qos_id", id)
                .apply();
    }

    /**
     * All four must hold, checked in order: network not restricted, LTE without Wi-Fi, connected,
     * and a non-empty list from ProxyManage.getAccIPList.
     */
    private static boolean shouldApplyQoS(
            Context context
    ) {
        if (NetworkUtils.isRestricted(context)) {
            return false;
        }
        if (!isOnLteWithoutWifi(context)) {
            return false;
        }
        if (!NetworkUtils.isConnected(context)) {
            return false;
        }
        return !ProxyManage.getAccIPList().isEmpty();
    }

    /**
     * interval is in seconds: with 60 the first alarm fires 60000 ms from now on the
     * elapsed-realtime clock, waking the device, then repeats every 60000 ms; the math stays in
     * long.
     */
    static void startKeepAliveAlarm(Context context, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE
        );
        alarmManager.setRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval * 1000,
                interval * 1000,
                keepAliveIntent
        );
    }

    /**
     * Fetches url as a raw string; PhoneNumberCallback is built with context and qos.
     */
    static void sendQoSQuery(Context context, String url, ApplyQoS qos) {
        RequestSender.getInstance(context).send(
                new RawStringRequest(url, new PhoneNumberCallback(context, qos))
        );
    }

    /**
     * Empty body; calling it has no effect.
     */
    static void resetQoS(final Context context) {
    }

    /**
     * Empty body; title and detail have no effect.
     */
    static void reportQoSStatus(Context context, String title, String detail) {
    }
}
