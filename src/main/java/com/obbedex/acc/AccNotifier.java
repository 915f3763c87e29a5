/*
 * Shows, schedules and reports acceleration notices for games. showAccNotice maps an acceleration
 * status to a message and button text and posts it through postAccStats. For status 0 it also
 * queues a delayed toast in the shared runnables map, so cancelPendingNotice can withdraw it.
 * scheduleNoAccNotice first asks shouldNotify, which checks the limits stored by saveNotifyState
 * against the counters its timer task writes back. It then reports the package after two seconds
 * if the package is still pending. All counters live in SharedPreferences as slash-separated
 * strings under nfy_ts, nfy_wt and acc_ntf@ followed by the package name.
 */
package com.obbedex.acc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.obbedex.acc.device.DeviceHelper;
import com.obbedex.acc.request.AccStatsRequest;
import com.obbedex.acc.request.RequestManager;

public class AccNotifier {


    /**
     * Delayed toast runnables keyed by package name. showAccNotice adds them, and both
     * cancelPendingNotice and the runnable itself remove them.
     */
    private static final Map<String, Runnable> runnables = new ArrayMap<>();

    public static final String TYPE_TOAST_OPEN = "toast_open";
    public static final String TYPE_TOAST_CLOSE = "toast_close";
    public static final String TYPE_ACC_SWITCH = "accelerate_switch";


    private static long lastSendTime = 0;

    /**
     * Sends the stats body as an asynchronous POST to the toast URL. The callback only logs
     * failures and closes the response so the connection is released.
     */
    public static void postAccStats(int code, String msg, String btnStr,
                                    String pack) {
        Request toast = new Request.Builder()
                .url(DeviceHelper.getAccToastUrl())
                .post(buildStatsBody(code, msg, btnStr, pack))
                .build();
        RequestManager.getOkHttpClient()
                .newCall(toast)
                .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        response.close();
                    }
                });
    }

    public static void scheduleNoAccNotice(final Context application,
                                           Handler handler, final String pack) {

        SharedPreferences prefs = AppHelper.getPrefs(application);
        // shouldNotify fills this array. Slots 0 to 3 hold week of year, week count, day of week
        // and day count. Slots 4 and 5 hold this package's 24-hour count and retry count, and stay
        // 0 when the package has no record.
        final int[] notifyFreq = new int[6];
        if (!shouldNotify(prefs, pack, notifyFreq))
            return;

        final Resources res = application.getResources();
        final Context appContext = application.getApplicationContext();
        final String msg = res.getString(R.string.check_no_acc);
        final String btnStr = res.getString(R.string.click_to_enable);
        // The task runs once on the Timer's background thread, not on the handler, so it works
        // only with the captured strings and the application context.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // still pending after the delay: acceleration was not enabled
                if (AppHelper.isPending(pack)) {
                    // post the failure to the server
                    postAccStats(-1, msg, btnStr, pack);
                    // record notify event
                    int retryTimes = 1;
                    // retryTimes keeps the retry value computed by shouldNotify but never drops
                    // below 1, so a package with no record is stored with 1.
                    if (notifyFreq[5] > 0) {
                        retryTimes = notifyFreq[5];
                    }
                    // The week and day counts are stored one higher than read. For example, week
                    // 12 with 4 sent, day 3 with 1 sent, gives 12/5/3/2.
                    String weekFreq = notifyFreq[0] + "/" + (1 + notifyFreq[1])
                            + "/" + notifyFreq[2] + "/" + (1 + notifyFreq[3]);
                    // The per-package record restarts its 24-hour window at the current time on
                    // every notice and raises the in-window count, e.g. a count of 2 is stored as
                    // now/3/retry.
                    String noAccFreq = System.currentTimeMillis() + "/"
                            + (1 + notifyFreq[4]) + "/" + retryTimes;
                    AppHelper.getPrefs(appContext).edit()
                            .putString("nfy_wt", weekFreq)
                            .putString("acc_ntf@" + pack, noAccFreq).apply();

                    TrackingReporter.reportEvent(appContext, "加速未开启");
                }
            }

        };
        Timer timer = new Timer();
        // Fires once 2000 ms later; a package that has left the pending state by then is neither
        // reported nor counted.
        timer.schedule(task, 2000);

    }

    /**
     * Shows the notice for an acceleration status, reports it to the server
     * and tracks the display.
     *
     * @param mainHandler ui thread handler, may be null
     */
    public static void showAccNotice(Context context, Handler mainHandler,
                                     String packageName, int status, String sdkMessage) {

        String msg = null;
        String btnStr = null;
        boolean shouldPost = false;
        // Statuses 1 to 5 pick a message and button text. Statuses 0 and -2 post with null texts,
        // which buildStatsBody leaves out. Any other status posts nothing but is still tracked
        // below.
        switch (status) {
            case 1: {
                Resources res = context.getResources();
                msg = res.getString(R.string.vpn_working);
                btnStr = res.getString(R.string.click_to_re_acc);
                shouldPost = true;
                break;
            }
            case 3: {
                Resources res = context.getResources();
                msg = res.getString(R.string.network_failed);
                btnStr = res.getString(R.string.click_to_re_acc);
                shouldPost = true;
                break;
            }
            case 5: {
                Resources res = context.getResources();
                msg = res.getString(R.string.network_speed_test_failed);
                btnStr = res.getString(R.string.click_to_re_acc);
                shouldPost = true;
                break;
            }
            case 4: {
                Resources res = context.getResources();
                msg = res.getString(R.string.check_no_vpn);
                btnStr = res.getString(R.string.click_to_enable);
                shouldPost = true;
                break;
            }
            case 2: {
                Resources res = context.getResources();
                msg = res.getString(R.string.acc_failed);
                btnStr = res.getString(R.string.click_to_report);
                shouldPost = true;
                break;
            }
            case 0: {
                // Without a main handler, status 0 schedules no toast but is still posted.
                if (mainHandler != null) {
                    Context applicationContext = context
                            .getApplicationContext();
                    final String toastMsg = context
                            .getResources().getString(R.string.accelerating_for_you);
                    Runnable run = new Runnable() {

                        @Override
                        public void run() {
                            // The runnable drops its own map entry first, so a later
                            // cancelPendingNotice finds nothing to cancel.
                            runnables.remove(packageName);
                            // The toast appears only if the package is still pending 2000 ms after
                            // the notice; a null package never shows it.
                            if (packageName != null
                                    && AppHelper.isPending(packageName)) {
                                showToast(applicationContext, toastMsg, Toast.LENGTH_LONG);
                            }
                        }
                    };
                    runnables.put(packageName, run);
                    mainHandler.postDelayed(run, 2000);
                }
                shouldPost = true;
                break;
            }
            case -2: {
                shouldPost = true;
                break;
            }
        }

        if (shouldPost) {
            postAccStats(status, msg, btnStr, packageName);
        }

        // appName stays empty when the package is null or not installed, since
        // NameNotFoundException is only logged.
        String appName = "";
        if (packageName != null) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = null;
            try {
                info = packageManager.getPackageInfo(packageName,
                        0).applicationInfo;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (info != null) {
                appName = packageManager.getApplicationLabel(info)
                        .toString();
            }

        }
        // Tracking runs for every status, including those that posted nothing.
        TrackingReporter.reportSpeedResult(context, status, "显示", appName,
                sdkMessage);

    }

    /**
     * Shows a centered toast using the custom toast layout.
     */
    public static void showToast(Context context, String text, int duration) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root the layout's root view itself is returned, so it must be a TextView for
        // this cast to hold.
        TextView textView = (TextView) inflater.inflate(R.layout.toast, null);
        textView.setText(text);
        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Stores the packages to notify for and the limits read by
     * {@link #shouldNotify}.
     */
    public static void saveNotifyState(Context context, Set<String> packages,
                                       int countPerDayPerGame, int daysPerGame, int countPerDay, int countPerWeek) {
        SharedPreferences prefs = AppHelper.getPrefs(context);
        // Written in the order shouldNotify reads it: count within 24 hours, retries, same-day
        // count and weekly count. For example, 7/2/7/21 matches the built-in defaults.
        String weekFreq = countPerDayPerGame + "/" + daysPerGame + "/" + countPerDay + "/" + countPerWeek;
        prefs.edit().putStringSet("acc_ntfs", packages).putString("nfy_ts", weekFreq)
                .apply();
    }

    /**
     * Reads the recorded week, week count, day and day count into the first
     * four slots of notifyFreq.
     */
    public static void loadWeekState(SharedPreferences prefs,
                                     int[] notifyFreq) {
        String weekFreq = prefs.getString("nfy_wt", null);
        if (weekFreq != null) {
            String[] split = weekFreq.split("/");
            // A record with fewer than four fields fills only week and week count and sets day and
            // day count to 0. Any unparsable field leaves all four slots untouched.
            if (split.length >= 2) {
                int week, weekCount, weekDay = 0, dayCount = 0;
                try {
                    week = Integer.parseInt(split[0]);
                    weekCount = Integer.parseInt(split[1]);
                    if (split.length > 3) {
                        weekDay = Integer.parseInt(split[2]);
                        dayCount = Integer.parseInt(split[3]);
                    }
                } catch (NumberFormatException e) {
                    return;
                }
                notifyFreq[0] = week;
                notifyFreq[1] = weekCount;
                notifyFreq[2] = weekDay;
                notifyFreq[3] = dayCount;
            }
        }
    }

    /**
     * Cancels the pending toast for the package if it has not been shown yet.
     */
    public static void cancelPendingNotice(Handler mainHandler, String pack) {
        // Only a toast still waiting is removed. Once its runnable has run it has left the map,
        // and this call does nothing.
        Runnable remove = runnables.remove(pack);
        if (remove != null) {
            mainHandler.removeCallbacks(remove);
        }
    }


    /**
     * The callback is reused by StatsCallback for each retry, so its retry counter spans all
     * attempts.
     */
    public static void reportAccOn(Callback callback) {
        RequestManager.getOkHttpClient()
                .newCall(AccStatsRequest.build(true))
                .enqueue(callback);
    }

    public static void reportAccOff(Callback callback) {
        RequestManager.getOkHttpClient()
                .newCall(AccStatsRequest.build(false))
                .enqueue(callback);
    }

    /**
     * Repeats the on or off report after a network failure, using this same instance. retryCount
     * rises on every failure, so at most three retries follow the first attempt.
     */
    public static class StatsCallback implements Callback {

        private int retryCount = 0;
        private boolean reportOn;

        public StatsCallback(boolean reportOn) {
            this.reportOn = reportOn;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();

            if (retryCount++ < 3) {
                if (reportOn) {
                    reportAccOn(this);
                } else {
                    reportAccOff(this);
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            LogReporter.logIfLoggable("AccService", "AccStatsCallback " + response.body().string());
            response.close();
        }
    }


    /**
     * Decides whether a no-acceleration notice may be shown for pack. It also fills notifyFreq
     * with the counters that scheduleNoAccNotice writes back. Limits come from nfy_ts and fall
     * back to 7/2/7/21.
     */
    public static boolean shouldNotify(SharedPreferences prefs, String pack,
                                       int[] notifyFreq) {

        boolean allow = true;
        String weekFreq = prefs.getString("nfy_ts", null);
        // limits: notifications within a day, retries after a day has passed,
        // notifications on the same day, notifications in this week.

        int maxIn24Hours = 7;
        int maxRetries = 2;
        int maxSameDay = 7;
        int maxPerWeek = 21;

        if (weekFreq != null) {
            String[] split = weekFreq.split("/");

            // Fields parsed before a bad one keep their stored value and later ones keep the
            // default, because the catch stops parsing at the first failure.
            try {
                if (split.length > 0) {
                    maxIn24Hours = Integer.parseInt(split[0]);
                }
                if (split.length > 1) {
                    maxRetries = Integer.parseInt(split[1]);
                }
                if (split.length > 2) {
                    maxSameDay = Integer.parseInt(split[2]);
                }
                if (split.length > 3) {
                    maxPerWeek = Integer.parseInt(split[3]);
                }
            } catch (NumberFormatException e) {
            }
        }

        // only packages in the notification set
        Set<String> pushWhiteList = prefs.getStringSet("acc_ntfs", null);

        // A package outside the stored set is refused whatever its counters, and so is every
        // package when no set was saved.
        if (pushWhiteList == null || !pushWhiteList.contains(pack)) {
            return false;
        }

        // check week and day limits
        Calendar instance = Calendar.getInstance();
        int weekofyear = instance.get(Calendar.WEEK_OF_YEAR);
        int weekDay = instance.get(Calendar.DAY_OF_WEEK);
        int[] arr = new int[4];
        loadWeekState(prefs, arr);
        // Week and day limits apply only when the stored week equals the current week number; a
        // stored 0 means no week has been recorded.
        if (arr[0] > 0 && arr[0] == weekofyear) {
            if (arr[1] >= maxPerWeek) {
                return false;
            }
            if (arr[2] == weekDay && arr[3] >= maxSameDay) {
                return false;
            }
        }

        // Counts from an earlier week, or from an earlier day, start again from 0.
        notifyFreq[0] = weekofyear;
        // Stored 12/5/3/2 read in week 12 on day 5 gives 12/5/5/0: the weekly count carries over
        // and the day count restarts.
        notifyFreq[1] = arr[0] == weekofyear ? arr[1] : 0;
        notifyFreq[2] = weekDay;
        notifyFreq[3] = arr[0] == weekofyear && arr[2] == weekDay ? arr[3] : 0;

        String noAccFreq = prefs.getString("acc_ntf@" + pack, null);
        if (noAccFreq != null) {
            String[] split = noAccFreq.split("/");
            if (split.length >= 2) {
                try {
                    long timeLastAcc = Long.parseLong(split[0]);
                    int notifyTimes = Integer.parseInt(split[1]);
                    int notifyRetry = 0;
                    if (split.length > 2) {
                        notifyRetry = Integer.parseInt(split[2]);
                    }
                    // Within 24 hours of the last notice, the package's count is held under
                    // maxIn24Hours, e.g. 3 notices against the default 7 still pass. After 24
                    // hours the count restarts and the stored retry is checked against maxRetries.
                    // With the default 2, a stored retry of 1 passes and is written back as 2, and
                    // the next day's check then fails.
                    if (System.currentTimeMillis() - timeLastAcc < (long) 24 * 60 * 60 * 1000) {
                        notifyFreq[4] = notifyTimes;
                        notifyFreq[5] = notifyRetry;
                        allow = notifyTimes < maxIn24Hours;
                    } else {
                        // new cycle, zero out notify time.
                        notifyFreq[4] = 0;
                        notifyFreq[5] = notifyRetry + 1;
                        allow = notifyRetry < maxRetries;
                    }
                } catch (NumberFormatException e) {
                    // A malformed record leaves allow true and slots 4 and 5 unchanged, since both
                    // are set only after every field parses.
                    e.printStackTrace();
                }
            }
        }
        return allow;
    }

    /**
     * Builds an object with a params member holding code and, when non-null, msg, btn_str and
     * package, sent as application/json. If building fails, an empty object is sent.
     */
    public static RequestBody buildStatsBody(int code, String msg, String btn_str,
                                             String pkg) {
        JSONObject obj = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            params.put("code", code);
            if (msg != null) {
                params.put("msg", msg);
            }
            if (btn_str != null) {
                params.put("btn_str", btn_str);
            }
            if (pkg != null) {
                params.put("package", pkg);
            }
            obj.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return RequestBody.create(MediaType.parse(
                "application/json"), obj.toString());
    }
}
