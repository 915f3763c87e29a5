/*
 * A floating dialog that pairs a paging banner with a list of apps and keeps that list in step
 * with system and app broadcasts. onCreate builds the views, an InstalledAppAdapter and an
 * AccStatusHelper that share one Handler. onStart sizes the window, loads the list, starts the
 * banner countdown and registers one receiver under three filters. onStop undoes the countdown and
 * the registrations. Receiver callbacks and the public update methods all route their data into
 * the adapter. The banner advances through a weakly held runnable that is posted again after every
 * page change.
 */
package com.obbedex.acc.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.obbedex.acc.AccStatusHelper;
import com.obbedex.acc.AppEventReceiver;
import com.obbedex.acc.AppHelper;
import com.obbedex.acc.R;
import com.obbedex.acc.TrackingReporter;
import com.obbedex.acc.model.AppInfo2;
import com.obbedex.acc.model.BannerInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class AccelerateDialog extends Dialog implements ViewPager.OnPageChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, RootView.ConfigurationListener, InstalledAppAdapter.OnAppActionListener {

    private ViewPager banner;
    private RecyclerView appList;
    private ImageView closeButton;
    private AccStatusHelper monitor;
    private Runnable autoScrollTask;
    private Handler handler;
    private ImageView nextButton;
    private ImageView previousButton;
    private RootView rootView;
    /**
     * One receiver instance is registered under three filters in onStart, and the single
     * unregisterReceiver call in onStop removes it from all of them.
     */
    BroadcastReceiver receiver;

    public AccelerateDialog(Context context) {
        super(context, R.style.Dialog);
        // Each callback looks up appList's adapter when the event arrives, so it relies on
        // onCreate having set that adapter before onStart registers the receiver.
        receiver = new AppEventReceiver() {

            @Override
            protected void onAccPackageAdded(String packageName) {
                InstalledAppAdapter adapter = (InstalledAppAdapter) appList.getAdapter();
                // The package gets accelerate state 0 before its flag is set.
                adapter.putAccelerateState(packageName, Integer.valueOf(0));
                adapter.setAccelerateFlag(packageName, true);
            }

            @Override
            protected void onDownloadProgress(String key, String tag, String packageName, int status, int progress, long totalSize, String url) {
                InstalledAppAdapter adapter = (InstalledAppAdapter) appList.getAdapter();
                adapter.updateAppData(packageName, status, progress, totalSize, url);
            }

            @Override
            protected void onInstallStateChanged(String key, int status) {
                InstalledAppAdapter adapter = (InstalledAppAdapter) appList.getAdapter();
                if (adapter != null) {
                    // Every remote app whose package name equals key is checked. Statuses 9 and 3
                    // open a download dialog for that app, and 13 launches the package; any other
                    // status does nothing.
                    for (AppInfo2 remoteApp : adapter.getRemoteApps()) {
                        if (key.equals(remoteApp.getPackageName())) {
                            if (status == 9 || status == 3) {
                                OverseaDownloadDialog downloadDialog = new OverseaDownloadDialog(getContext());
                                downloadDialog.setAppInfo(remoteApp);
                                downloadDialog.show();
                            } else if (status == 13) {
                                AppHelper.launchApp(getContext(), key);
                            }
                        }
                    }
                }
            }

            @Override
            protected void onNewTaskStarted(String packageName, String taskInfo) {
                // Tasks whose info passes isMarkerKey are ignored. Any other task marks the
                // package pending and running, which is the mirror of onStopAccelerate below.
                if (!AppHelper.isMarkerKey(taskInfo)) {
                    AppHelper.addPending(packageName);
                    InstalledAppAdapter adapter = (InstalledAppAdapter) appList.getAdapter();
                    adapter.updateRunningFlag(packageName, true);
                }
            }

            @Override
            protected void onPackageAdded(String packageName) {
                InstalledAppAdapter adapter = (InstalledAppAdapter) appList.getAdapter();
                adapter.setAccelerateFlag(packageName, true);
            }

            @Override
            protected void onPackageRemoved(String packageName) {
                InstalledAppAdapter adapter = (InstalledAppAdapter) appList.getAdapter();
                adapter.setAccelerateFlag(packageName, false);
            }

            @Override
            protected void onStopAccelerate(String packageName, String markerKey) {
                if (!AppHelper.isMarkerKey(markerKey)) {
                    AppHelper.removePending(packageName);
                    InstalledAppAdapter adapter = (InstalledAppAdapter) appList.getAdapter();
                    adapter.updateRunningFlag(packageName, false);
                }
            }
        };
    }

    /**
     * Moves one page without wrapping. With a count of 10, next from item 9 and previous from item
     * 0 both do nothing.
     */
    private void scrollBanner(boolean next) {
        int adapterCount = banner.getAdapter().getCount();
        int currentItem = banner.getCurrentItem();
        if (next && currentItem < adapterCount - 1) {
            banner.setCurrentItem(currentItem + 1);
        } else if (!next && currentItem > 0) {
            banner.setCurrentItem(currentItem - 1);
        }
    }

    private void scheduleAutoScroll(boolean open) {
        // Removing the callback first keeps at most one post pending, so each call restarts the
        // 3-second countdown rather than stacking another one. Passing false only cancels.
        banner.removeCallbacks(autoScrollTask);
        if (open) {
            banner.postDelayed(autoScrollTask, 3000L);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Page selected: restart the auto-scroll countdown
    @Override
    public void onPageSelected(int position) {
        // AutoScrollTask changes the page itself, so this callback is also what makes the banner
        // keep advancing every 3 seconds.
        scheduleAutoScroll(true);
    }

    public void updateApps(int page, List<AppInfo2> apps, boolean noMore) {
        InstalledAppAdapter adapter = (InstalledAppAdapter) appList.getAdapter();
        if (apps != null) {
            // The count is read before appending so the inserted range starts at the old end. With
            // 20 items and 10 new apps, positions 20 to 29 are reported. A null list marks the
            // load as failed instead.
            int count = adapter.getItemCount();
            adapter.appendApps(page, apps, noMore);
            adapter.notifyItemRangeInserted(count, apps.size());
            return;
        }
        adapter.markLoadFailed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch state is saved through the content resolver and then reported with the new
        // checked value.
        monitor.updatePersistence(getContext().getContentResolver(), isChecked, null);
        TrackingReporter.reportSwitch(buttonView.getContext(), null, null, isChecked);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Instead of re-laying itself out, the dialog closes and AppHelper shows a new one built
        // for the new configuration.
        dismiss();
        AppHelper.showBoostDialog(getContext());
    }

    @Override
    public void onAppAction(View v, AppInfo2 appInfo, PackageInfo packageInfo, int currentStatus) {
        // The dialog closes only for status 13 when a PackageInfo is present.
        if (13 == currentStatus && packageInfo != null) {
            dismiss();
        }
    }

    public void setBanners(List<BannerInfo> banners) {
        banner.setAdapter(new BannerPagerAdapter(banners));
        int size = banners.size();
        if (size > 1) {
            // Starts the pager at size times 50, which is item 200 for 4 banners, so there are
            // pages on both sides. The arrows and the auto-scroll task are set up only when there
            // is more than one banner, and autoScrollTask stays null otherwise.
            banner.setCurrentItem(size * 50);
            this.previousButton.setVisibility(View.VISIBLE);
            this.nextButton.setVisibility(View.VISIBLE);
            autoScrollTask = new AutoScrollTask(this);
            scheduleAutoScroll(true);
        }
    }

    public void updateAppStates(Map<String, Boolean> stat, Map<String, String[]> labels) {
        ((InstalledAppAdapter) this.appList.getAdapter()).setRunningStates(stat, labels);
    }

    public void updateUsage(boolean showBlue, Map<String, Integer> stat) {
        ((InstalledAppAdapter) this.appList.getAdapter()).setAccelerateStates(stat);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_next:
                scrollBanner(true);
                break;
            case R.id.iv_previous:
                scrollBanner(false);
                break;
            case R.id.iv_close:
                dismiss();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window type depends on the SDK level: above M it is TYPE_SYSTEM_ALERT, otherwise
        // TYPE_TOAST. Either way the dialog gets a system-level window rather than an activity
        // window.
        getWindow().setType(Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_TOAST);
        // The root view is inflated as a RootView so it can report configuration changes back to
        // this dialog.
        this.rootView = (RootView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_accelerate, null);
        setContentView(this.rootView);
        this.closeButton = (ImageView) findViewById(R.id.iv_close);
        this.appList = (RecyclerView) findViewById(R.id.rv_app);
        this.banner = (ViewPager) findViewById(R.id.vp_banner);
        this.previousButton = (ImageView) findViewById(R.id.iv_previous);
        this.nextButton = (ImageView) findViewById(R.id.iv_next);
        this.rootView.setConfigurationListener(this);
        this.closeButton.setOnClickListener(this);
        this.appList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        this.previousButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        // The handler must exist before the monitor, and the monitor before the adapter, because
        // each one is passed into the next.
        this.handler = new Handler();
        this.monitor = new AccStatusHelper(this, this.handler);
        InstalledAppAdapter adapter = new InstalledAppAdapter(this.appList, this.monitor);
        adapter.setActionListener(this);
        this.appList.setAdapter(adapter);
        this.banner.addOnPageChangeListener(this);
        // refresh runs last, after the adapter and listeners are in place.
        this.monitor.refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window wm = getWindow();
        Resources r = getContext().getResources();
        // The window size comes from dimension resources and is applied on each start.
        wm.setLayout(r.getDimensionPixelOffset(R.dimen.width_dialog), r.getDimensionPixelOffset(R.dimen.height_dialog));
        this.monitor.loadAppList();
        scheduleAutoScroll(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obbedex.ACTION_ADD_INSTALLATION");
        filter.addAction("com.obbedex.ACTION_UPDATE_INSTALLATION");
        filter.addAction("com.obbedex.ACTION_REMOVE_INSTALLATION");
        getContext().registerReceiver(this.receiver, filter);
        filter = new IntentFilter();
        filter.addAction("nemu.intent.action.NEW_TASK");
        filter.addAction("uu.intent.action.STOP_ACCELERATE");
        filter.addAction("com.obbedex.acc.ACTION_ADD_ACC_PACKAGE");
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_FULLY_REMOVED");
        // With a data scheme added, this filter matches only intents that carry package data. That
        // is why the actions without such data sit in separate filters.
        filter.addDataScheme("package");
        getContext().registerReceiver(this.receiver, filter);
        filter = new IntentFilter();
        filter.addAction("uu.intent.action.STOP_ACCELERATE");
        filter.addAction("com.obbedex.action.INSTALL_APP");
        getContext().registerReceiver(this.receiver, filter);
        this.monitor.registerStatsReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is cancelled so no scroll fires while the dialog is stopped.
        scheduleAutoScroll(false);
        getContext().unregisterReceiver(this.receiver);
        this.monitor.unregisterStatsReceiver();
    }

    /**
     * Holds the dialog only weakly, so a runnable still queued on the banner does not keep a
     * dismissed dialog alive.
     */
    private static class AutoScrollTask implements Runnable {
        WeakReference<AccelerateDialog> dialogRef;

        public AutoScrollTask(AccelerateDialog dialog) {
            this.dialogRef = new WeakReference(dialog);
        }

        @Override
        public void run() {
            AccelerateDialog dialog = dialogRef.get();
            // Nothing happens once the dialog is collected or no longer showing.
            if (dialog != null && dialog.isShowing()) {
                // The page change triggers onPageSelected, which posts this task again and keeps
                // the cycle going.
                dialog.scrollBanner(true);
            }
        }
    }
}
