/*
 * Loads the data shown by the acceleration dialog and keeps it current. refresh starts several
 * independent loads: the recommended apps (skipped on assistant ROM builds), the banners, a
 * package sync while acceleration is stopped, and the acceleration state with per-package
 * switches. Each background task and HTTP callback holds the dialog through a WeakReference. It
 * updates the dialog only while the dialog still exists and is showing. registerStatsReceiver
 * replaces any earlier local receiver, which reloads the state on each all-running broadcast, and
 * unregisterStatsReceiver removes it.
 */
package com.obbedex.acc;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

import com.obbedex.acc.api.ApiErrors;
import com.obbedex.acc.api.BannerApi;
import com.obbedex.acc.api.HttpClientFactory;
import com.obbedex.acc.api.RecommendApi;
import com.obbedex.acc.model.AppInfo2;
import com.obbedex.acc.model.BannerInfo;
import com.obbedex.acc.persistence.AccsContract;
import com.obbedex.acc.persistence.PackageSwitchDao;
import com.obbedex.acc.ui.AccelerateDialog;

public class AccStatusHelper {

    Context context;
    AccelerateDialog view;
    Handler handler;
    BroadcastReceiver statsReceiver;


    public AccStatusHelper(AccelerateDialog dialog, Handler handler) {
        this.view = dialog;
        this.handler = handler;
        this.context = dialog.getContext();
    }


    public void refresh() {
        if (!BuildFlags.assistantRom) {
            fetchStats(1);
        }
        HttpClientFactory.getClient().newCall(BannerApi.buildBannerRequest()).enqueue(new AppListCallback(handler, view));
        // While acceleration is stopped, a package sync runs, and DelayedStateRefresh posts a
        // second state load on the handler when the sync calls it.
        if (AccControl.isAccStopped(context)) {
            PackageSyncTask sync = new PackageSyncTask(view.getContext(), null);
            sync.setCallback(
                    new DelayedStateRefresh(view.getContext(), view, handler));
            sync.run();
        }
        // This state load starts right away, independently of the sync above.
        new AccStateLoadTask(view.getContext(), view).execute();
    }

    public void fetchStats(int retryType) {
        if (!BuildFlags.assistantRom) {
            // Asks for a page of 50 recommended apps; retryType is handed back unchanged to
            // updateApps by AccStateCallback.
            HttpClientFactory.getClient().newCall(RecommendApi.buildRecommendRequest(retryType, 50))
                    .enqueue(new AccStateCallback(retryType, handler, view, context.getApplicationContext()));
        }
    }


    public void updatePersistence(ContentResolver resolver, boolean acceleration,
                                  String packageName) {
        // Writes the switch off the main thread; an empty or null package name writes nothing.
        new PersistTask(resolver, acceleration, packageName).execute();
    }

    public void registerStatsReceiver() {
        // Dropping the earlier receiver first keeps repeated calls from stacking receivers that
        // would each reload the state.
        if (statsReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(statsReceiver);
        }

        statsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast starts a fresh state load and ignores the intent's contents.
                new AccStateLoadTask(view.getContext(), view).execute();
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(statsReceiver,
                new IntentFilter("com.obbedex.acc.action.ACC_ALL_RUNNING"));
    }

    public void unregisterStatsReceiver() {

        if (statsReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(statsReceiver);
            statsReceiver = null;
        }
    }

    public void loadAppList() {
        new InstalledAppsTask(view).execute();

    }

    private static class PersistTask extends AsyncTask<Void, Void, Void> {

        private ContentResolver resolver;
        private boolean enable;
        private String pkg;

        public PersistTask(ContentResolver resolver, boolean enable,
                           String pkg) {
            this.resolver = resolver;
            this.enable = enable;
            this.pkg = pkg;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!TextUtils.isEmpty(pkg)) {
                if (enable) {
                    PackageSwitchDao.enablePackage(resolver, pkg);
                } else {
                    PackageSwitchDao.disablePackage(resolver, pkg);
                }
            }
            return null;
        }

    }

    /**
     * Reads the module state and, only when it is not enabled, every package switch from the
     * provider. Both are returned in one map, with the module state under stateKey.
     */
    private static class AccStateLoadTask
            extends android.os.AsyncTask<Void, Void, Map<String, Integer>> {

        private Context appContext;
        /**
         * This key shares the map with package names, so onPostExecute removes it before the map
         * reaches the dialog.
         */
        private final String stateKey = "acc_available_state";
        private WeakReference<AccelerateDialog> viewRef;

        AccStateLoadTask(Context context, AccelerateDialog view) {
            this.appContext = context.getApplicationContext();
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        protected Map<String, Integer> doInBackground(Void... params) {

            Map<String, Integer> states = new ArrayMap<>();
            int accModuleState = AccControl.getAccState(appContext);
            states.put(stateKey, accModuleState);

            if (!AccControl.isEnabledState(accModuleState)) {
                try {
                    Cursor query = appContext.getContentResolver().query(
                            AccsContract.AccEntry.CONTENT_URI, null, null, null, null);
                    if (query != null) {
                        int pkgCol = query.getColumnIndex("package");
                        int switchCol = query.getColumnIndex("switch");
                        while (query.moveToNext()) {
                            String pkg = query.getString(pkgCol);
                            int enable = query.getInt(switchCol);
                            states.put(pkg, enable);
                        }
                        query.close();
                    }
                } catch (SQLiteException ex) {
                    // A database error is logged, and the map returns with whatever packages were
                    // read before it.
                    ex.printStackTrace();
                }
            }
            return states;
        }

        @Override
        protected void onPostExecute(Map<String, Integer> states) {
            AccelerateDialog view = viewRef.get();
            if (view != null && view.isShowing()) {
                // remove both reads the module state and strips it out, so updateUsage receives
                // only package entries; a missing value counts as unavailable.
                Integer integer = states.remove(stateKey);
                boolean accAvailable = integer != null
                        && AccControl.isEnabledState(integer);
                view.updateUsage(accAvailable, states);
            }
        }

    }

    /**
     * Parses the banner response on the OkHttp thread and hands the list to the dialog on the
     * handler's thread. A failure, a missing body or a parse error shows nothing.
     */
    private static class AppListCallback implements Callback {

        Handler handler;
        WeakReference<AccelerateDialog> viewRef;

        public AppListCallback(Handler handler, AccelerateDialog view) {
            this.handler = handler;
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
        }

        @Override
        public void onResponse(Call call, Response response)
                throws IOException {

            ResponseBody body = response.body();
            String content = null;
            if (body != null) {
                content = response.body().string();
            }
            // The body has already been read in full, so closing here loses nothing.
            response.close();
            final List<BannerInfo> bannerList = content == null ? null : getBannerList(content);
            if (bannerList != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        AccelerateDialog view = viewRef.get();
                        if (view != null && view.isShowing()) {
                            view.setBanners(bannerList);
                        }
                    }
                });
            }
        }

        private List<BannerInfo> getBannerList(String content) {
            List<BannerInfo> t = null;
            try {
                t = BannerApi.parseBannerList(content);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiErrors.ApiException e) {
                e.printStackTrace();
            }
            return t;
        }
    }

    /**
     * On a network failure or parse error, posts updateApps with a null list. A non-empty list
     * updates the stored switches, goes to the store app and is shown. An empty list or missing
     * body changes nothing.
     */
    static class AccStateCallback implements Callback {
        int retryType;
        Context appContext;
        WeakReference<AccelerateDialog> viewRef;
        Handler handler;

        public AccStateCallback(int retryType,
                                Handler handler, AccelerateDialog view, Context context) {
            this.retryType = retryType;
            this.handler = handler;
            this.viewRef = new WeakReference<>(view);
            this.appContext = context.getApplicationContext();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
            showError(e);
        }

        private void showError(final Throwable e) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    AccelerateDialog view = viewRef.get();
                    if (view != null && view.isShowing()) {
                        view.updateApps(retryType, null, false);
                    }
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response)
                throws IOException {
            String content = null;
            if (response.body() != null) {
                content = response.body().string();
            }
            response.close();
            List<AppInfo2> list = null;
            if (content != null) {
                try {
                    list = RecommendApi.parseRecommendList(content);
                } catch (final JSONException e) {
                    e.printStackTrace();
                    showError(e);
                } catch (final ApiErrors.ApiException e) {
                    e.printStackTrace();
                    showError(e);
                }
            }
            if (list != null && !list.isEmpty()) {

                final int size = list.size();
                // Collects the package names of this page only; duplicates collapse in the set.
                final Set<String> whiteList = new ArraySet<>(size);
                for (int i = 0; i < size; i++) {
                    AppInfo2 info = list.get(i);
                    String pkg = info.getPackageName();
                    whiteList.add(pkg);
                }
                // Called on the OkHttp callback thread, before the dialog update is posted.
                PackageSwitchDao.applyPackageSwitches(appContext.getContentResolver(), whiteList, null);

                final List<AppInfo2> finalList = list;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        AccelerateDialog view = viewRef.get();
                        if (view != null && view.isShowing()) {
                            // send the listed packages to the store app
                            AccLauncher.sendQueryBroadcast(view.getContext(), finalList);
                            // The third argument is true for a page shorter than the 50 asked for,
                            // e.g. 37 items, and false for a full page.
                            view.updateApps(retryType, finalList, finalList.size() < 50);
                        }
                    }
                });

                // Runs on the callback thread whether or not the dialog is still showing.
                AppHelper.savePackageNames(appContext, list);
            }
            response.close();
        }
    }


    /**
     * Loads the installed user packages and marks the pending ones.
     */
    private static class InstalledAppsTask
            extends
            AsyncTask<Void, Void, Map<String, Boolean>> {

        WeakReference<AccelerateDialog> viewRef;
        ActivityManager activityManager;
        PackageManager packageManager;
        Map<String, String[]> pkgStates;

        InstalledAppsTask(AccelerateDialog view) {
            this.viewRef = new WeakReference<>(view);
            activityManager = (ActivityManager) view.getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            packageManager = view.getContext().getPackageManager();
        }

        @Override
        protected Map<String, Boolean> doInBackground(Void... params) {
            // Every user package starts as not pending. The package map is loaded here as well,
            // off the main thread, and kept in pkgStates for onPostExecute.
            Map<String, Boolean> runningInfo = new ArrayMap<>(3);
            List<PackageInfo> userPackages = PackageFilter
                    .getUserPackages(packageManager);
            if (userPackages != null) {
                for (PackageInfo pkg : userPackages) {
                    runningInfo.put(pkg.packageName, false);
                }
            }
            AccelerateDialog view = viewRef.get();
            if (view != null) {
                pkgStates = AppHelper.loadPackageMap(view.getContext());
            }

            return runningInfo;
        }

        @Override
        protected void onPostExecute(Map<String, Boolean> runningInfo) {
            super.onPostExecute(runningInfo);
            AccelerateDialog view = viewRef.get();
            if (view != null && view.isShowing()) {
                // The pending set is read on the main thread after loading. Pending packages that
                // are not user packages are ignored rather than added.
                for (String statingPkg : AppHelper.getPendingPackages()) {
                    if (runningInfo.containsKey(statingPkg)) {
                        runningInfo.put(statingPkg, true);
                    }
                }
                view.updateAppStates(runningInfo, pkgStates);
            }
        }

    }

    /**
     * The sync may call this from another thread, so it posts onto the handler and starts the
     * AsyncTask from the handler's thread.
     */
    private static class DelayedStateRefresh implements Runnable {


        Handler handler;
        private Context appContext;
        private WeakReference<AccelerateDialog> viewRef;

        DelayedStateRefresh(Context context, AccelerateDialog view, Handler handler) {
            this.appContext = context.getApplicationContext();
            this.viewRef = new WeakReference<>(view);
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // viewRef.get() may be null by now; AccStateLoadTask then holds null in its
                    // own weak reference and skips the update.
                    new AccStateLoadTask(appContext, viewRef.get()).execute();
                }
            });
        }
    }

}
