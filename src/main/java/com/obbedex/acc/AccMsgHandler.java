/*
 * Dispatches acceleration messages, carried as a JSON string in the intent's "params" extra, by
 * their "type" field: toast open and close actions, and availability changes. Availability is
 * stored in the preferences from Utils under KEY_AVAILABLE, with an optional message under
 * KEY_STATE_MSG, and AccService is started or stopped to match. Readers default to STATE_AVAILABLE
 * when nothing is stored.
 */
package com.obbedex.acc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class AccMsgHandler {

    public static final String KEY_AVAILABLE = "acc_available_state";
    public static final String KEY_STATE_MSG = "acc_state_msg";

    public static final int STATE_AVAILABLE = 0;
    public static final int STATE_UNAVAILABLE = 1;
    public static final int STATE_EXPIRED = 2;


    public static int getAccAvailableState(Context context) {
        return Utils.getPreferences(context).getInt(KEY_AVAILABLE, STATE_AVAILABLE);
    }

    public static void handleAccMsg(Context context, Intent intent) {
        String params = intent.getStringExtra("params");
        if (params != null) {
            JSONObject paramsJson = null;
            try {
                paramsJson = new JSONObject(params);
                // A missing "type", or a missing "state" for switch messages, throws
                // JSONException, which is printed and the message dropped; unknown types are
                // ignored.
                String type = paramsJson.getString("type");
                if (AccNotifier.TYPE_TOAST_OPEN.equals(type)) {
                    int code = paramsJson.optInt("code", 0);
                    handleOpenAction(context, code);
                } else if (AccNotifier.TYPE_TOAST_CLOSE.equals(type)) {
                    handleCloseAction(context, paramsJson.optInt("code", 0));
                } else if (AccNotifier.TYPE_ACC_SWITCH.equals(type)) {
                    int state = paramsJson.getInt("state");
                    // Null when absent, which makes setAccServiceAvaiable remove any stored
                    // message instead of keeping an old one.
                    String msg = paramsJson.optString("msg", null);
                    handleAvailableAction(context, state, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void handleAvailableAction(Context context, int state, String msg) {
        setAccServiceAvaiable(context, state, msg);
        // Any state other than STATE_AVAILABLE, STATE_UNAVAILABLE included, counts as expired here
        // and starts ClearAccsTask once the service has been stopped.
        if (isAccServiceExpired(state)) {
            ClearAccsTask task = new ClearAccsTask(context);
            task.execute();
        }
    }

    private static void handleCloseAction(Context context, int code) {
        TrackHelper.trackTips(context, code, "关闭", null, null);
    }

    private static void handleOpenAction(Context context, int code) {
        // Code -1 runs AccAllRunningGamesTask, 1, 3 and 5 restart acceleration, 2 sends logs, 4
        // opens VPN settings; every code, matched or not, is then tracked.
        if (code == -1) {
            //启动所有加速项
            AccAllRunningGamesTask task = new AccAllRunningGamesTask(context);
            task.execute();
        } else if (code == 1 || code == 5 || code==3) {
            //重新启动加速
            Intent intent = new Intent(context, AccService.class);
            intent.setAction("nemu.intent.action.RESTART_ACCELERATION");
            // From Android O a background app cannot start a plain service, so the foreground
            // variant is used, and AccService must then call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else if (code == 2) {
            Logger.sendLogFiles(context);
        } else if(code == 4) {
            Utils.gotoVpnSettings(context);
        }
        TrackHelper.trackTips(context, code, "点击按钮", null, null);
    }

    public static boolean isAccServiceAvaiable(Context context) {
        int state = Utils.getPreferences(context).getInt(KEY_AVAILABLE, STATE_AVAILABLE);
        return state == STATE_AVAILABLE;
    }


    public static void setAccServiceAvaiable(Context context, int state, String msg) {
        SharedPreferences.Editor editor = Utils.getPreferences(context).edit();
        editor.putInt(KEY_AVAILABLE, state);
        if (msg != null) {
            editor.putString(KEY_STATE_MSG, msg);
        } else {
            editor.remove(KEY_STATE_MSG);
        }
        // commit writes synchronously, so the state is stored before the service is started or
        // stopped below.
        editor.commit();

        Intent i = new Intent(context, AccService.class);
        if (state == STATE_AVAILABLE) {
            context.startService(i);
        } else {
            context.stopService(i);
        }
    }

    public static boolean isAccServiceExpired(int state) {
        return state != STATE_AVAILABLE;
    }
}
