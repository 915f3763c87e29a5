/*
 * Sends analytics events as broadcasts to one target package. Every public helper builds parallel
 * key and value arrays and passes them to the four-argument trackEvent, which packs the event
 * name, a fixed module tag and those arrays into an Intent. The helpers differ only in which keys
 * they include and how they choose the event name: trackTips maps acceleration result codes to
 * result labels, and trackSwitch prefixes the switch-state event with a caller-supplied key. Each
 * helper other than that base method appends the device uuid and engine from DeviceHelper as its
 * last two pairs. No state is kept between calls.
 */
package com.obbedex.acc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import com.obbedex.acc.device.DeviceHelper;
import com.obbedex.acc.persistence.AccSwitch;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrackHelper {

    private static final String PARAM_EVENT = "event";

    /**
     * Extra names for the parallel arrays: keys[i] is paired with values[i] by position, and
     * nothing here checks that the two arrays have the same length.
     */
    private static final String PARAM_PARAM_NAMES = "pnames";
    private static final String PARAM_PARAM_VALUES = "pvalues";

    public static final String PARAM_APP_NAME = "应用名字";

    private static final String PARAM_PKG_NAME = "包名";

    private static final String PARAM_NAME = "名字";
    private static final String PARAM_SWITCH = "开关";

    public static final String PARAM_ENGINE = "engine";

    public static final String PARAM_UUID = "uuid";

    private static final String PARAM_SDK_MSG = "sdk信息";

    private static final String PARAM_SDK_LOG = "sdk.Log";

    private static final String PARAM_ACTION = "动作";

    private static final String PARAM_RESULT = "结果";

    public static final String ACTION_CLOSE = "关闭";

    public static final String ACTION_AUTO_POPUP = "自动弹出";

    public static final String ACTION_SHOW = "显示";

    public static final String ACTION_CLICK_BTN = "点击按钮";

    public static final String EVENT_SHOW_PANEL = "显示加速面板";

    public static final String EVENT_DISABLE = "加速未开启";

    public static final String EVENT_ACC_RESULT = "加速结果";

    public static final String EVENT_SWITCH_STATE = "开关状态";

    public static final String EVENT_CLICK_BANNER = "点击banner";

    public static final String EVENT_REPORT_OVERSEA_GAME = "反馈外服游戏";

    public static final String EVENT_LAUNCH_IN_DIALOG = "加速框启动";

    public static final String EVENT_SWITCH = "切换开关";

    public static final String EVENT_BOOT = "模拟器启动";

    public static final String EVENT_LAUNCH_APP = "应用启动";

    public static final String EVENT_All_OPEN_ACC_ITEM = "AccelerationServicesFunctionOn";

    public static final String EVENT_All_CLOSE_ACC_ITEM = "AccelerationServicesFunctionOff";

    public static final String EVENT_OPEN_ACC_ITEM = "AccelerationServicesAppOn";

    public static final String EVENT_CLOSE_ACC_ITEM = "AccelerationServicesAppOff";

    public static final String EVENT_OPEN_ACC_DIALOG = "AccelerationServicesClick";

    /**
     * Package and action of the tracking broadcast; setting the package makes the broadcast
     * explicit, so only that package can receive it.
     */
    private static final String PACKAGE_STORE = "com.obbedex.store";

    private static final String ACTION_TRACK = "com.obbedex.store.action.TRACKING";

    /**
     * Result labels that trackTips picks from the numeric acceleration result code.
     */
    public static final String RESULT_SDK_ERROR = "sdk错误";

    public static final String RESULT_NETWORK_ERROR = "网络错误";

    public static final String RESULT_VPN_ERROR = "vpn错误";

    public static final String RESULT_SUCCESS = "成功";

    public static final String RESULT_SPEED_TEST_ERROR = "测速错误";

    /**
     * Base sender that every other helper ends in. A null keys or values array leaves that extra
     * out of the Intent rather than storing null, and a null event is put as it is.
     */
    public static void trackEvent(Context context, @Nullable String event, @Nullable String[] keys, @Nullable String[] values) {
        Intent intent = new Intent(ACTION_TRACK);
        intent.setPackage(PACKAGE_STORE);
        intent.putExtra("module", "MuMu加速");
        intent.putExtra(PARAM_EVENT, event);
        if (keys != null) {
            intent.putExtra(PARAM_PARAM_NAMES, keys);
        }
        if (values != null) {
            intent.putExtra(PARAM_PARAM_VALUES, values);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Sends an event whose only parameters are the uuid and engine pairs.
     */
    public static void trackEvent(Context context, @Nullable String event) {
        String[] keys = {PARAM_UUID, PARAM_ENGINE};
        String[] values = {DeviceHelper.getUuid(), DeviceHelper.getEngine()};
        trackEvent(context, event, keys, values);
    }

    public static void trackOpenDialog(Context context, @Nullable String action) {
        String[] keys = {PARAM_ACTION, PARAM_UUID, PARAM_ENGINE};
        String[] values = {action, DeviceHelper.getUuid(), DeviceHelper.getEngine()};
        trackEvent(context, EVENT_SHOW_PANEL, keys, values);
    }

    /**
     * Result code -1 reports that acceleration is not enabled and sends only action, uuid and
     * engine. Codes 0, 2, 3, 4 and 5 send the acceleration result event. Any other code, such as 1
     * or 6, leaves result null and sends nothing at all, because neither branch below matches.
     */
    public static void trackTips(Context context, int resCode, String action, String appName, @Nullable String msg) {
        String event, result;
        // -1: acceleration not enabled; otherwise an acceleration result code
        if (resCode == -1) {
            event = EVENT_DISABLE;
            result = null;
        } else {
            event = EVENT_ACC_RESULT;
            switch (resCode) {
                case 0:
                    result = RESULT_SUCCESS;
                    break;
                case 2:
                    result = RESULT_SDK_ERROR;
                    break;
                case 3:
                    result = RESULT_NETWORK_ERROR;
                    break;
                case 4:
                    result = RESULT_VPN_ERROR;
                    break;
                case 5:
                    result = RESULT_SPEED_TEST_ERROR;
                    break;
                default:
                    result = null;
                    break;
            }
        }
        if (EVENT_ACC_RESULT.equals(event) && result != null) {
            String[] keys;
            String[] values;
            String sdkLog;
            // Short-circuit order matters: the feedback lookup runs only for a failed result with
            // a known app name. For example, code 3 with appName set and a non-null feedback
            // string sends seven pairs including sdk.Log, while code 0 never calls
            // findLatestFeedback and sends six pairs.
            if (resCode == 0 || appName == null || (sdkLog = GameHelper.findLatestFeedback(context)) == null) {
                // With no app name, the name and sdk message pairs are dropped entirely instead of
                // being sent empty; a null msg becomes "" so the values array holds no null there.
                if (appName != null) {
                    keys = new String[]{PARAM_RESULT, PARAM_ACTION, PARAM_NAME, PARAM_SDK_MSG, PARAM_UUID, PARAM_ENGINE};
                    values = new String[]{result, action, appName, (msg != null) ? msg : "", DeviceHelper.getUuid(), DeviceHelper.getEngine()};
                } else {
                    keys = new String[]{PARAM_RESULT, PARAM_ACTION, PARAM_UUID, PARAM_ENGINE};
                    values = new String[]{result, action, DeviceHelper.getUuid(), DeviceHelper.getEngine()};
                }
            } else {
                keys = new String[]{PARAM_RESULT, PARAM_ACTION, PARAM_NAME, PARAM_SDK_MSG, PARAM_SDK_LOG, PARAM_UUID, PARAM_ENGINE};
                values = new String[]{result, action, appName, (msg != null) ? msg : "", sdkLog, DeviceHelper.getUuid(), DeviceHelper.getEngine()};
            }
            trackEvent(context, event, keys, values);
        } else if (EVENT_DISABLE.equals(event)) {
            String[] keys = {PARAM_ACTION, PARAM_UUID, PARAM_ENGINE};
            String[] values = {action, DeviceHelper.getUuid(), DeviceHelper.getEngine()};
            trackEvent(context, event, keys, values);
        }
    }

    /**
     * forceStart is encoded as "1" or "0" under the switch key; appName may be null and is sent as
     * null.
     */
    public static void trackLaunchAppInDialog(Context context, @Nullable String appName, boolean forceStart) {
        String[] keys = {PARAM_NAME, PARAM_SWITCH, PARAM_UUID, PARAM_ENGINE};
        String[] values = {appName, String.valueOf(forceStart ? 1 : 0), DeviceHelper.getUuid(), DeviceHelper.getEngine()};
        trackEvent(context, EVENT_LAUNCH_IN_DIALOG, keys, values);
    }

    /**
     * A null appName sends nothing. A null key yields the plain switch event; otherwise the event
     * name is key concatenated with EVENT_SWITCH_STATE, as trackBootAccState does with EVENT_BOOT.
     */
    public static void trackSwitch(Context context, String key, @Nullable String appName, boolean opened) {
        String[] keys = {PARAM_NAME, PARAM_SWITCH, PARAM_UUID, PARAM_ENGINE};
        if (appName == null) {
            return;
        }
        String[] values = {appName, String.valueOf(opened ? 1 : 0), DeviceHelper.getUuid(), DeviceHelper.getEngine()};
        trackEvent(context, key == null ? EVENT_SWITCH : key + EVENT_SWITCH_STATE, keys, values);
    }

    /**
     * Reports every app whose stored switch state counts as opened, labelled by its display name.
     * The package list is filtered in place with Iterator.remove, so the list returned by
     * PackageUtils must be mutable; packages absent from the map are dropped before the state
     * lookup.
     */
    public static void trackBootAccState(Context context, Map<String, Integer> allAccState) {
        if (allAccState.isEmpty()) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> allPkgs = PackageUtils.getPackagesByAllUser(pm);
        if (allPkgs.isEmpty()) {
            return;
        }
        Iterator<PackageInfo> it = allPkgs.iterator();
        while (it.hasNext()) {
            if (!allAccState.containsKey(it.next().packageName)) {
                it.remove();
            }
        }
        for (PackageInfo packageInfo : allPkgs) {
            Integer state = allAccState.get(packageInfo.packageName);
            // state is never null here because the filter above kept only packages present in the
            // map, unless the map itself stores a null value.
            if (AccSwitch.isSwitchOpened(state)) {
                trackSwitch(context, EVENT_BOOT, pm.getApplicationLabel(packageInfo.applicationInfo).toString(), true);
            }
        }
    }

    /**
     * The event name alone tells on from off; the switch pair repeats it as "1" or "0".
     */
    public static void trackAllSwitchNew(Context context, @Nullable String appName, boolean opened) {
        trackEvent(context, opened ? EVENT_All_OPEN_ACC_ITEM : EVENT_All_CLOSE_ACC_ITEM, new String[]{PARAM_SWITCH, PARAM_UUID, PARAM_ENGINE}, new String[]{String.valueOf(opened ? 1 : 0), DeviceHelper.getUuid(), DeviceHelper.getEngine()});
    }

    /**
     * Per-app variant keyed by package name instead of display name; a null pkgName sends nothing.
     */
    public static void trackSwitchNew(Context context, @Nullable String appName, @Nullable String pkgName, boolean opened) {
        String[] keys = {PARAM_PKG_NAME, PARAM_SWITCH, PARAM_UUID, PARAM_ENGINE};
        if (pkgName == null) {
            return;
        }
        String action;
        if (opened) {
            action = EVENT_OPEN_ACC_ITEM;
        } else {
            action = EVENT_CLOSE_ACC_ITEM;
        }
        trackEvent(context, action, keys, new String[]{pkgName, String.valueOf(opened ? 1 : 0), DeviceHelper.getUuid(), DeviceHelper.getEngine()});
    }
}
