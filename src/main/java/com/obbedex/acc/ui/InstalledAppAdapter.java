/*
 * Lists the games the user has installed, followed by remote games that are not installed yet. An
 * empty placeholder takes the installed section's place when that section is empty, and a
 * load-more footer is added unless BuildFlags.assistantRom is set. Remote apps arrive page by page
 * through appendApps. rebuildLists then sorts them: a package counts as installed when it is a key
 * in runningStates, and its PackageInfo is looked up from the PackageManager. installedCount and
 * pendingCount cache the list sizes that drive positions and view types. Each row's switch
 * persists the per-package accelerate flag through the AccStatusHelper and mirrors it into
 * accelerateStates. An item decoration draws section titles into space reserved above the first
 * row of each group.
 */
package com.obbedex.acc.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obbedex.acc.AccLauncher;
import com.obbedex.acc.AccStatusHelper;
import com.obbedex.acc.AppHelper;
import com.obbedex.acc.BuildFlags;
import com.obbedex.acc.R;
import com.obbedex.acc.ServerRequests;
import com.obbedex.acc.TrackingReporter;
import com.obbedex.acc.model.AppInfo2;
import com.obbedex.acc.persistence.PackageSwitchDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InstalledAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_APP = 1;
    private final int VIEW_TYPE_EMPTY = 2;
    private final int VIEW_TYPE_FOOTER = 3;

    private RecyclerView recyclerView;
    private Context context;
    private LayoutInflater inflater;
    private PackageManager packageManager;
    /**
     * Rows shown first, and always PackageInfo found through the PackageManager; an entry is added
     * only when its package is a runningStates key or was switched to accelerating.
     */
    private List<PackageInfo> installedPackages = new ArrayList<>();
    /**
     * Cached size of installedPackages. It is refreshed only when a rebuild or setAccelerateFlag
     * reports a change, and position maths elsewhere relies on it.
     */
    private int installedCount;
    /**
     * Remote apps whose packages are not runningStates keys; they are shown after the installed
     * rows.
     */
    private List<AppInfo2> pendingApps = new ArrayList<>(5);
    private int pendingCount;
    /**
     * Every app received through appendApps, in page order. Nothing in this class ever removes
     * entries from it.
     */
    private List<AppInfo2> remoteApps = new ArrayList<>(5);
    /**
     * Package to stored switch value, read through PackageSwitchDao.isSwitchOn. It stays null
     * until it is set or first written, and every reader checks for null.
     */
    private Map<String, Integer> accelerateStates = null;
    /**
     * A package being a key marks it as installed. A value of TRUE switches its row from the
     * action button to the acceleration status text.
     */
    private Map<String, Boolean> runningStates = null;
    /**
     * Package to {label, icon url}, filled from remote pages and from setRunningStates, so
     * installed rows can show the server's name and icon.
     */
    private Map<String, String[]> labelCache = new ArrayMap<>();

    /**
     * Last page accepted by appendApps. Starting at 0 means page 1 is the first one taken.
     */
    private int page = 0;
    private boolean noMore;
    private boolean loadFailed;
    /**
     * Set when the footer asks for more and cleared by appendApps or markLoadFailed; it decides
     * what the footer shows.
     */
    private boolean loading;

    private AccStatusHelper dataLoader;

    private int runningColor;
    private int stoppedColor;
    private RequestOptions iconOptions;

    private OnAppActionListener actionListener;

    public InstalledAppAdapter(RecyclerView recycler, AccStatusHelper loader) {
        recyclerView = recycler;
        dataLoader = loader;

        context = recycler.getContext();
        packageManager = context.getPackageManager();
        inflater = LayoutInflater.from(context);
        Resources resources = recycler.getResources();
        recyclerView.addItemDecoration(new GroupHeaderDecoration(resources.getString(R.string.installed_games_title),
                resources.getString(R.string.not_installed_games_title),
                resources.getDimensionPixelSize(R.dimen.text_small),
                resources.getDimensionPixelOffset(R.dimen.margin_medium),
                resources.getDimensionPixelOffset(R.dimen.margin_big)
        ));

        runningColor = resources.getColor(R.color.blue_light);
        stoppedColor = resources.getColor(R.color.red);

        iconOptions = new RequestOptions()
                .centerCrop()
                .transform(new RoundedCorners(resources.getDimensionPixelOffset(R.dimen.radius_icon)));
    }

    @Override
    public int getItemCount() {
        // With 0 installed, one slot goes to the empty placeholder: 0 installed, 3 pending and a
        // footer give 1 + 3 + 1 = 5. With 2 installed and 3 pending you get 2 + 3 + 1 = 6.
        return (installedCount > 0 ? installedCount : 1) + pendingCount + (BuildFlags.assistantRom ? 0 : 1); // +1 for the footer unless assistantRom is set.
    }

    @Override
    public int getItemViewType(int position) {
        // Order is installed rows, then pending rows, then the footer. With installedCount 2 and
        // pendingCount 3, positions 0 to 4 are apps and 5 is the footer.
        if (installedCount > 0) {
            if (position < installedCount + pendingCount) {
                return VIEW_TYPE_APP;
            }

            return VIEW_TYPE_FOOTER;
        }

        // With nothing installed, position 0 is the placeholder, positions 1 to pendingCount are
        // pending apps, and anything after is the footer.
        if (position == 0) {
            return VIEW_TYPE_EMPTY;
        }
        if (position < pendingCount + 1) {
            return VIEW_TYPE_APP;
        }
        return VIEW_TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The constructor sets the inflater; this only covers the case where it is missing.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        switch (viewType) {
            case VIEW_TYPE_APP:
                return new AppViewHolder(inflater, parent);
            case VIEW_TYPE_EMPTY:
                return new EmptyViewHolder(inflater, parent);
            default:
                // Covers VIEW_TYPE_FOOTER.
                return new LoadMoreViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            AppInfo2 appInfo;
            if (installedCount == 0) {
                // The placeholder takes position 0, so position 1 maps to pendingApps[0].
                appInfo = pendingApps.get(position - 1);
                ((AppViewHolder) holder).bindPending(appInfo);
                return;
            }
            if (position < installedCount) {
                PackageInfo packageInfo = installedPackages.get(position);
                ((AppViewHolder) holder).bindInstalled(packageInfo);
                return;
            } else {
                // Pending rows follow the installed ones: with installedCount 2, position 4 maps
                // to pendingApps[2].
                appInfo = pendingApps.get(position - installedCount);
                ((AppViewHolder) holder).bindPending(appInfo);
            }
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).updateState(loading, noMore);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Button data, switch and status are applied again each time a row is attached, so state
        // that changed while the row was off-screen shows up without a rebind.
        if (holder instanceof AppViewHolder) {
            ((AppViewHolder) holder).bindAction();
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).updateState(loading, noMore);
        }
    }

    /**
     * The footer reads loadFailed and, when not loading, shows a tap-to-refresh text instead of
     * the spinner.
     */
    public void markLoadFailed() {
        loading = false;
        loadFailed = true;
        notifyDataSetChanged();
    }

    public void appendApps(int page, List<AppInfo2> apps, boolean noMore) {
        // Only the page right after the last accepted one is taken. With page at 2, a repeat of
        // page 2 or an early page 4 is dropped without any update.
        if (page == this.page + 1) {
            this.page = page;
            remoteApps.addAll(apps);
            loading = false;
            this.noMore = noMore;
            loadFailed = false;
            for (AppInfo2 app : apps) {
                // Keeps the server's name and icon so the row can still use them after the app
                // moves into the installed section.
                labelCache.put(app.getPackageName(), new String[]{app.getAppName(), app.getIcon()});
            }
            rebuildLists();
            notifyDataSetChanged();
        }
    }

    public void setActionListener(OnAppActionListener listener) {
        actionListener = listener;
    }

    /**
     * Only acts on apps already in remoteApps, updating them in place. Only a row currently on
     * screen is refreshed, and the list is not notified.
     */
    public void updateAppData(String packageName, int status, int sortOrder, long lastUpdate, String tag) {
        AppInfo2 appInfo = null;
        for (AppInfo2 interestedApp : remoteApps) {
            if (packageName.equals(interestedApp.getPackageName())) {
                appInfo = interestedApp;
                break;
            }
        }

        if (appInfo == null) {
            return;
        }

        appInfo.setStatus(status);
        appInfo.setSortOrder(sortOrder);
        appInfo.setLastUpdate(lastUpdate);
        appInfo.setTag(tag);

        AppViewHolder viewHolder = findHolderFor(appInfo);
        if (viewHolder != null) {
            viewHolder.refreshButton();
        }
    }

    /**
     * Creates the map on first use. The rows are not rebound here, so they pick the value up on
     * the next bind or attach.
     */
    public void putAccelerateState(String packageName, Integer state) {
        if (accelerateStates == null) {
            accelerateStates = new ArrayMap<>();
        }
        accelerateStates.put(packageName, state);
    }

    /**
     * Packages with no accelerate state are ignored. Switching on marks the package as installed
     * but not running in runningStates and moves it from pending to installed. Switching off
     * undoes both.
     */
    public void setAccelerateFlag(String packageName, boolean accelerating) {
        if (accelerateStates == null || !accelerateStates.containsKey(packageName)) {
            return;
        }

        boolean dataChanged = false;
        if (accelerating) {
            // runningStates is only extended when it already exists; an existing entry keeps its
            // value.
            if (runningStates != null && !runningStates.containsKey(packageName)) {
                runningStates.put(packageName, false);
            }
        } else if (runningStates != null) {
            runningStates.remove(packageName);
        }

        AppInfo2 appInfo = null;
        // There is no break, so if the same package appears twice the last match wins.
        for (AppInfo2 interestedApp : remoteApps) {
            if (packageName.equals(interestedApp.getPackageName())) {
                appInfo = interestedApp;
            }
        }

        PackageInfo packageInfo = null;
        for (PackageInfo installedPackage : installedPackages) {
            if (packageName.equals(installedPackage.packageName)) {
                packageInfo = installedPackage;
                break;
            }
        }

        if (accelerating) {
            if (packageInfo == null) {
                try {
                    // If the lookup fails, packageInfo stays null and nothing is added to the
                    // installed list.
                    packageInfo = packageManager.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (packageInfo != null) {
                    dataChanged |= installedPackages.add(packageInfo);
                }
            }

            if (appInfo != null) {
                dataChanged |= pendingApps.remove(appInfo);
            }
        } else {
            if (packageInfo != null) {
                dataChanged |= installedPackages.remove(packageInfo);
            }

            if (appInfo != null && !pendingApps.contains(appInfo)) {
                dataChanged |= pendingApps.add(appInfo);
            }
        }

        // The counts are updated only here and in rebuildLists, and must be updated before
        // notifying, since positions are computed from them.
        if (dataChanged) {
            installedCount = installedPackages.size();
            pendingCount = pendingApps.size();
            notifyDataSetChanged();
        }
    }

    /**
     * The caller's map is stored as is, so later switch toggles write into that same map.
     */
    public void setAccelerateStates(Map<String, Integer> states) {
        accelerateStates = states;
        rebuildLists();
        notifyDataSetChanged();
    }

    /**
     * Labels are merged into the cache, so earlier entries from remote pages stay unless these
     * labels overwrite them.
     */
    public void setRunningStates(Map<String, Boolean> states, Map<String, String[]> labels) {
        runningStates = states;
        if (labels != null) {
            labelCache.putAll(labels);
        }
        rebuildLists();
        notifyDataSetChanged();
    }

    public void updateRunningFlag(String packageName, boolean running) {
        boolean dirty = false;
        if (runningStates != null && runningStates.containsKey(packageName)) {
            // Only packages already in runningStates are updated; unknown ones are ignored. A
            // change refreshes just the visible row and does not notify the adapter.
            dirty = runningStates.get(packageName) != Boolean.valueOf(running);
            if (dirty) {
                runningStates.put(packageName, running);
            }
        }

        if (dirty) {
            AppViewHolder holder = findHolderByPackage(packageName);
            if (holder != null) {
                holder.updateViews();
            }
        }
    }

    /**
     * Returns the live list that the adapter keeps filling and reading.
     */
    public List<AppInfo2> getRemoteApps() {
        return remoteApps;
    }

    /**
     * Checks only child views currently attached, so it returns null for a row that is scrolled
     * off screen.
     */
    private AppViewHolder findHolderByPackage(String packageName) {
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder instanceof AppViewHolder) {
                AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
                if (packageName.equals(appViewHolder.packageName)) {
                    return appViewHolder;
                }
            }
        }
        return null;
    }

    private AppViewHolder findHolderFor(AppInfo2 appInfo) {
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
            if (viewHolder instanceof AppViewHolder) {
                AppViewHolder appViewHolder = (AppViewHolder) viewHolder;
                // Matches by object identity, the same AppInfo2 instance held in remoteApps.
                if (appViewHolder.appInfo != null && appInfo == appViewHolder.appInfo) {
                    return appViewHolder;
                }
            }
        }
        return null;
    }

    /**
     * Unknown packages, and a null map, count as not running.
     */
    private boolean isRunning(String packageName) {
        if (runningStates != null && runningStates.containsKey(packageName)) {
            return runningStates.get(packageName);
        }
        return false;
    }

    /**
     * Returns whether either list changed. A package missing from runningStates is removed from
     * the installed rows and, when appInfo is given, added to pending once. A package present in
     * runningStates gets its PackageInfo added if absent and its appInfo taken out of pending.
     */
    private boolean updateInstallState(String packageName, AppInfo2 appInfo) {
        boolean dataChanged = false;
        if (runningStates == null || !runningStates.containsKey(packageName)) { //package not installed.
            // A null appInfo means the package is known only from accelerateStates; such a package
            // is never placed among the pending apps.
            if (appInfo == null) {
                return dataChanged;
            }

            for (PackageInfo packageInfo : installedPackages) {
                if (packageInfo.packageName.equals(packageName)) {
                    dataChanged = installedPackages.remove(packageInfo);
                    // Breaking right after the removal avoids stepping the for-each iterator over
                    // a modified list, which would throw ConcurrentModificationException.
                    break;
                }
            }

            if (pendingApps.contains(appInfo)) {
                return dataChanged;
            }
            dataChanged |= pendingApps.add(appInfo);
        } else {
            try {
                boolean installed = false;
                for (PackageInfo installedApp : installedPackages) {
                    if (installedApp.packageName.equals(packageName)) {
                        installed = true;
                    }
                }
                
                if (!installed) {
                    // A lookup failure leaves the installed list unchanged, but the pending
                    // removal below still runs.
                    dataChanged |= installedPackages.add(packageManager.getPackageInfo(packageName, 0));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (appInfo == null) {
                return dataChanged;
            }

            dataChanged |= pendingApps.remove(appInfo);
        }

        return dataChanged;
    }

    private boolean rebuildLists() {
        // Works on a copy so that remote packages can be struck off without touching the shared
        // accelerateStates. What remains are packages with a switch state but no remote entry. For
        // example, accelerateStates {a, b} and remote {a, c} leave b to be checked with a null
        // app.
        Map<String, Integer> knownStates = null;
        if (accelerateStates != null) {
            knownStates = new ArrayMap<>();
        }
        if (knownStates != null) {
            knownStates.putAll(accelerateStates);
        }

        boolean dataChanged = false;
        if (remoteApps != null) {
            for (AppInfo2 appInfo : remoteApps) {
                String packageName = appInfo.getPackageName();
                dataChanged |= updateInstallState(packageName, appInfo);

                if (knownStates != null) {
                    knownStates.remove(packageName);
                }
            }
        }

        if (knownStates != null) {
            for (String packageName : knownStates.keySet()) {
                dataChanged |= updateInstallState(packageName, null);
            }
        }


        if (dataChanged) {
            installedCount = installedPackages.size();
            // Counts change only when a list did; callers still notify the adapter themselves.
            pendingCount = pendingApps.size();
        }

        return dataChanged;
    }

    /**
     * With flag true, any status other than 13 becomes 13. With flag false, only 13 goes back to
     * 3. Returns whether the status changed.
     */
    private boolean markAccelerating(AppInfo2 appInfo, boolean flag) {
        int status = appInfo.getStatus();
        boolean modified = false;
        if (flag) {
            if (status != 13) {
                appInfo.setStatus(13);
                modified = true;
            }
        } else {
            if (status == 13) {
                appInfo.setStatus(3);
                modified = true;
            }
        }
        return modified;
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.installed_empty, parent, false));
            TextView textView = (TextView) itemView.findViewById(R.id.text);

            // The download hint and the hand view are shown only when BuildFlags.assistantRom is
            // off.
            textView.setText(BuildFlags.assistantRom ? R.string.no_installed_games : R.string.no_installed_games_and_try_download);

            if (BuildFlags.assistantRom) {
                itemView.findViewById(R.id.hand).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds one app row, either an installed PackageInfo or a pending AppInfo2; the other field is
     * set to null. packageName and appInfo are read by the adapter's lookup helpers.
     */
    class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private ImageView iconView;
        private TextView nameView;
        private TextView statusView;
        private AppButton actionButton;
        private PackageInfo packageInfo;
        private ImageView accFlagView;
        private SimpleSwitch switchView;
        private Dialog dialog;
        private String packageName;
        private String appLabel;
        private boolean accelerating;
        private AppInfo2 appInfo;

        AppViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_acc_app, parent, false));
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            accFlagView = (ImageView) itemView.findViewById(R.id.iv_acc_flag);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            actionButton = (AppButton) itemView.findViewById(R.id.app_btn);
            switchView = (SimpleSwitch) itemView.findViewById(R.id.switch_app);

            Resources resources = context.getResources();
            switchView.setCheckedTrackColor(resources.getColor(R.color.blue_light));
            switchView.setUnCheckedTrackColor(resources.getColor(R.color.gray_dark));

            itemView.setOnClickListener(this);
            actionButton.setOnClickListener(this);
        }

        public void refreshButton() {
            actionButton.refresh();
        }

        public void updateViews() {
            // A null map or a missing entry is passed to PackageSwitchDao.isSwitchOn as null.
            accelerating = accelerateStates != null && PackageSwitchDao.isSwitchOn(accelerateStates.get(packageName));
            if (packageInfo != null) {
                // The listener is detached while the switch is set from code, so that setting does
                // not reach onCheckedChanged and persist or report a toggle.
                switchView.setOnCheckedChangeListener(null);
                switchView.setChecked(accelerating);
                switchView.setOnCheckedChangeListener(this);
                switchView.setVisibility(View.VISIBLE);
            } else {
                switchView.setVisibility(View.GONE);
            }

            // Running rows swap the action button for status text, blue while accelerating and red
            // once stopped; the flag icon appears only while accelerating.
            if (runningStates != null && runningStates.get(packageName) == Boolean.TRUE) {
                actionButton.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                accFlagView.setVisibility(accelerating ? View.VISIBLE : View.GONE);
                statusView.setText(accelerating ? R.string.accelerating : R.string.accelerating_stopped);
                statusView.setTextColor(accelerating ? runningColor : stoppedColor);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                accFlagView.setVisibility(View.GONE);
            }
        }

        private void bindAction() {
            // Remote apps feed their own data to the button. Rows that are only installed locally
            // get state 13.
            if (appInfo != null) {
                actionButton.setAppData(appInfo);
            } else if (packageInfo != null) { //native app.
                actionButton.updateState(13, 0);
            }

            if (runningStates != null && runningStates.containsKey(packageName) && appInfo != null) {
                // A remote app that is now installed has its status forced to 13, so the button
                // matches the locally installed rows.
                markAccelerating(appInfo, true);
            }

            updateViews();
        }

        public void bindInstalled(PackageInfo pi) {
            packageInfo = pi;
            appInfo = null;

            packageName = pi.packageName;
            // The PackageManager label is kept for the action button and tracking; the displayed
            // name prefers the cached remote label.
            appLabel = packageManager.getApplicationLabel(pi.applicationInfo).toString();

            String label = null;
            String icon = null;
            String[] meta = labelCache.get(packageName);
            if (meta != null) {
                label = meta[0];
                icon = meta[1];
            }
            if (label == null) {
                label = packageManager.getApplicationLabel(pi.applicationInfo).toString();
            }

            // Stored back so later binds find it in the cache; the icon may still be null here.
            labelCache.put(packageName, new String[]{label, icon});

            nameView.setText(label);
            RequestBuilder<Drawable> request;
            // The remote icon url is used when known, otherwise the icon URI that AppHelper builds
            // for the installed package.
            if (icon != null) {
                request = Glide.with(iconView).load(icon);
            } else {
                Uri iconUri = AppHelper.getPackageIconUri(context, pi);
                request = Glide.with(iconView).load(iconUri);
            }
            request.apply(iconOptions).into(iconView);

            bindAction();
        }

        public void bindPending(AppInfo2 app) {
            packageInfo = null;
            appInfo = app;
            packageName = appInfo.getPackageName();
            appLabel = appInfo.getAppName();
            nameView.setText(app.getAppName());
            Glide.with(iconView).load(app.getIcon()).apply(iconOptions).into(iconView);
            bindAction();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Context appContext = buttonView.getContext();

            // Turning off a running app needs confirmation. updateViews puts the switch back to
            // the stored state, which is still on. Any older dialog is dismissed so only one stays
            // open, and the dialog's buttons come back to onClick as button1 and button2.
            if (!isChecked && isRunning(packageName)) {
                updateViews();

                if (dialog != null) {
                    dialog.dismiss();
                }

                dialog = new ConfirmDialog(appContext, context.getString(R.string.stop_acc_tips), null, this);
                dialog.show();
            } else {
                toggleAcceleration(isChecked);
            }
        }

        private void toggleAcceleration(boolean newState) {
            // Persists through the AccStatusHelper and mirrors the value as 1 or 0 into
            // accelerateStates, so a rebind shows the new state.
            accelerating = newState;
            ContentResolver resolver = context.getContentResolver();
            dataLoader.updatePersistence(resolver, newState, packageName);
            if (accelerateStates != null) {
                accelerateStates.put(packageName, newState ? 1 : 0);
            }

            updateViews();

            TrackingReporter.reportSwitch(context, null, appLabel, newState);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.app_btn:
                    // Statuses 3, 9 and 13 first go through a server request with retries, which
                    // is handed a DelayedLaunchTask. Other statuses are dispatched right away. The
                    // listener is told in both cases.
                    int status = ((AppButton)v).status;
                    Context applicationContext = v.getContext().getApplicationContext();
                    if (status == 3 || status == 9 || status == 13) {
                        ServerRequests.requestWithRetry(applicationContext, packageName, appLabel, status,
                                new DelayedLaunchTask(applicationContext, packageName, appLabel, appInfo, status));
                    } else {
                        AccLauncher.dispatchAction(v.getContext(), status, accelerating, packageName, appLabel, appInfo, v.getContext().getPackageName());
                    }
                    if (actionListener != null) {
                        actionListener.onAppAction(itemView, appInfo, packageInfo, status);
                    }
                    break;
                case android.R.id.button1:
                    // The confirmed stop from the dialog opened in onCheckedChanged.
                    toggleAcceleration(false);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                case android.R.id.button2:
                    // On cancel the switch needs no reset, because updateViews already restored it
                    // before the dialog opened.
                    if (dialog != null) {
                        dialog.cancel();
                        dialog = null;
                    }
                    break;
            }
        }
    }

    static class DelayedLaunchTask implements Runnable {
        Context context;
        String packageName;
        String appLabel;
        AppInfo2 appInfo;
        int action;

        public DelayedLaunchTask(Context context, String packageName, String appLabel, AppInfo2 appInfo, int action) {
            this.context = context;
            this.packageName = packageName;
            this.appLabel = appLabel;
            this.appInfo = appInfo;
            this.action = action;
        }

        @Override
        public void run() {
            // The work is posted to the main looper, since showing a dialog or starting an app has
            // to happen on the UI thread whatever thread run() is called on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Statuses 3 and 9 open the download dialog, but only for remote apps; status
                    // 13 launches the installed package.
                    if (action == 3 || action == 9) {
                        if (appInfo != null) {
                            OverseaDownloadDialog dialog = new OverseaDownloadDialog(context);
                            dialog.setAppInfo(appInfo);
                            dialog.show();
                        }
                    } else if (action == 13) {
                        AppHelper.launchApp(context, packageName);
                    }
                }
            });
        }
    }

    interface OnAppActionListener {
        void onAppAction(View v, AppInfo2 appInfo, PackageInfo packageInfo, int action);
    }

    class LoadMoreViewHolder extends FooterViewHolder implements View.OnClickListener {

        public LoadMoreViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater, container);

            noMoreView.setOnClickListener(this);
        }

        @Override
        public void onLoadMore() {
            super.onLoadMore();
            // loading is set before the request, so the footer keeps showing progress until
            // appendApps or markLoadFailed clears it.
            loading = true;
            dataLoader.fetchStats(page + 1);
        }

        @Override
        public void updateState(boolean loading, boolean noMore) {
            // The failure text wins only while no new load is running.
            if (loadFailed && !loading) {
                loadingView.setVisibility(View.GONE);
                noMoreView.setVisibility(View.VISIBLE);
                noMoreView.setText(R.string.click_to_refresh);
            } else {
                noMoreView.setText(R.string.no_more);
                super.updateState(loading, noMore);
            }
        }

        @Override
        public void onClick(View v) {
            // Taps on the footer text do something only after a failure, and then they trigger a
            // refresh.
            if (loadFailed) {
                dataLoader.refresh();
                updateState(loading, noMore);
            }
        }
    }

    /**
     * Reserves space above the placeholder, the first row and the first pending row, and draws the
     * section titles into that space in onDraw.
     */
    private class GroupHeaderDecoration extends RecyclerView.ItemDecoration {
        private TextPaint titlePaint;
        /**
         * Reused as scratch space by both getItemOffsets and onDraw; it holds no state between
         * calls.
         */
        private int position;
        private String headerTitle;
        private String notInstalledTitle;
        private int headerMargin;
        private int firstHeaderMargin;
        private float headerTextSize;

        public GroupHeaderDecoration(String headerTitle, String notInstalledTitle, float headerTextSize, int headerMargin, int firstHeaderMargin) {
            this.headerTitle = headerTitle;
            this.notInstalledTitle = notInstalledTitle;
            this.headerTextSize = headerTextSize;
            this.headerMargin = headerMargin;
            this.firstHeaderMargin = firstHeaderMargin;

            titlePaint = new TextPaint();
            titlePaint.setColor(0xffffffff);
            titlePaint.setTextSize(headerTextSize);
            titlePaint.setAntiAlias(true);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            if (viewHolder instanceof EmptyViewHolder) {
                // The placeholder gets room for the installed-section title above it.
                int offset = (int) headerTextSize + headerMargin;
                outRect.set(0, offset, 0, 0);
                return;
            }

            if (!(viewHolder instanceof AppViewHolder)) {
                return;
            }

            position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                int offset = (int) headerTextSize + headerMargin;
                outRect.set(0, offset, 0, 0);
                return;
            }
            // Also returns for NO_POSITION (-1), which getChildAdapterPosition reports for rows
            // being removed.
            if (position <= 0) return;

            // Every later app row gets firstHeaderMargin. The first pending row also gets room for
            // its title: with installedCount 2, position 2 gets margin_big + text size +
            // margin_medium.
            int offset = firstHeaderMargin;
            if (
                    (installedCount > 0 && installedCount == position)
                            || (installedCount == 0 && position == 1)
                    ) { //separator.
                offset += (int) headerTextSize + headerMargin;
            }
            outRect.set(0, offset, 0, 0);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
                if (viewHolder instanceof EmptyViewHolder) {
                    // The placeholder gets the installed title and is then skipped by the
                    // holder-type check that follows.
                    drawHeader(c, headerTitle, child);
                }
                if (!(viewHolder instanceof AppViewHolder)) {
                    continue;
                }

                position = parent.getChildAdapterPosition(child);
                String title;
                if (position == 0) {
                    // The title for the first row depends on whether that row holds an installed
                    // package.
                    title = ((AppViewHolder) viewHolder).packageInfo != null ? headerTitle : notInstalledTitle;
                } else if (position > 0 && (
                        (installedCount > 0 && installedCount == position)
                                || (installedCount == 0 && position == 1)
                )) {
                    title = notInstalledTitle;
                } else {
                    continue;
                }
                drawHeader(c, title, child);
            }
        }

        private void drawHeader(Canvas c, String headerTitle, View firstView) {
            Paint.FontMetricsInt fontMetrics = titlePaint.getFontMetricsInt();
            // Centres the text in a box of headerTextSize height, where top is negative and bottom
            // positive. Size 30, top -28 and bottom 8 give (30 - 8 + 28) / 2 + 0.5 = 25.5, which
            // becomes 25.
            int baseline = (int) ((headerTextSize - fontMetrics.bottom - fontMetrics.top) / 2.0f + 0.5f);

            int left = firstView.getPaddingLeft();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) firstView.getLayoutParams();
            if (lp != null) {
                left += lp.leftMargin;
            }
            // Draws inside the band that getItemOffsets reserved: the box starts headerMargin +
            // text size above the row's top and is indented by the row's left padding and margin.
            c.drawText(headerTitle, left, firstView.getTop() - headerMargin - (int) headerTextSize + baseline, titlePaint);
        }
    }
}
