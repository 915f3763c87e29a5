/*
 * Turns JSON commands carried in an intent's "params" extra into actions on the acceleration
 * service, and stores a server-given availability state in shared preferences. handleJsonIntent
 * reads the "type" field and dispatches. "toast_open" runs an action chosen by its code and then
 * reports it. "toast_close" only reports. "accelerate_switch" saves the state and message, which
 * starts or stops AccService, and runs a cleanup task for non-zero states. The saved value under
 * "acc_available_state" is read back by isAccStopped and getAccState, and both default to 0 when
 * nothing was saved.
 */
package com.obbedex.acc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AccControl {

    public static void handleJsonIntent(Context context, Intent in) {
        // A missing extra makes the method do nothing. A missing "type", or a missing "state" for
        // the switch command, throws JSONException, which is only printed, so nothing changes. An
        // unknown type also falls through without effect.
        String json = in.getStringExtra("params");
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                String type = obj.getString("type");
                if ("toast_open".equals(type)) {
                    int code = obj.optInt("code", 0);
                    applyStateChange(context, code);
                } else if ("toast_close".equals(type)) {
                    int code = obj.optInt("code", 0);
                    notifyToastClosed(context, code);
                } else if ("accelerate_switch".equals(type)) {
                    int state = obj.getInt("state");
                    String message = obj.optString("msg", null);
                    setAccEnabled(context, state, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * whether the state differs from the available state 0
     * @param state server state
     * @return true for any state other than 0
     */
    public static boolean isEnabledState(int state) {
        return state != 0;
    }

    public static boolean isAccStopped(Context context) {
        SharedPreferences prefs = AppHelper.getPrefs(context);
        // The key reads as 0 when absent, so before any save this reports stopped.
        int result = prefs.getInt("acc_available_state", 0);
        return result == 0;
    }

    public static int getAccState(Context context) {
        SharedPreferences prefs = AppHelper.getPrefs(context);
        return prefs.getInt("acc_available_state", 0);
    }

    public static void saveAccState(Context context, int state, String msg) {
        SharedPreferences prefs = AppHelper.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("acc_available_state", state);
        if (msg != null) {
            editor.putString("acc_state_msg", msg);
        } else {
            editor.remove("acc_state_msg");
        }
        // commit writes synchronously, so the new state is stored before the service is started or
        // stopped below.
        editor.commit();
        Intent intent = new Intent(context, AccService.class);
        // State 0 starts AccService and any other value stops it; for example, state 2 is saved as
        // 2 and then stopService is called.
        if (state == 0) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }

    private static void applyStateChange(Context context, int code) {
        // Code -1 runs a package filter task, codes 1, 3 and 5 send the restart action to
        // AccService, 2 sends logs and 4 opens VPN settings; the report below runs for every code,
        // including ones not listed.
        switch (code) {
            case -1:
                PackageFilterTask task = new PackageFilterTask(context);
                task.execute();
                break;
            case 1:
            case 3:
            case 5:
                Intent intent = new Intent(context, AccService.class);
                intent.setAction("nemu.intent.action.RESTART_ACCELERATION");
                context.startService(intent);
                break;
            case 2:
                LogReporter.sendLogs(context);
                break;
            case 4:
                AppHelper.openVpnSettings(context);
                break;
            default :
                break;
        }
        TrackingReporter.reportSpeedResult(context, code, "\u70b9\u51fb\u6309\u94ae", null, null);
    }

    private static void notifyToastClosed(Context context, int code) {
        TrackingReporter.reportSpeedResult(context, code, "\u5173\u95ed", null, null);
    }

    private static void setAccEnabled(Context context, int state, String msg) {
        saveAccState(context, state, msg);
        // Cleanup runs only for non-zero states, which are the states that saveAccState answers by
        // stopping the service.
        if (isEnabledState(state)) {
            CleanupTask task = new CleanupTask(context);
            task.execute();
        }
    }
}
