/*
 * Backs a RecyclerView of installed packages that have acceleration records, where each row shows
 * the app and a switch that starts or stops acceleration for it. The host supplies record times
 * through setAccRecords, the installed and running map through setInstalledMap, and later changes
 * through setInstalled and setRunning; each of these rebuilds mInstalledList, sorts it with
 * InstalledListComparator and refreshes rows. accTimeMap is the central shared state: its keys
 * decide which packages can be listed and its times decide their order. accIngPackageName marks
 * the package that is accelerating now and is synced from UUKit's accelerating-games list. Switch
 * taps go from AppHolder to an AccService intent, and start or stop outcomes come back as EventBus
 * events that update the loading markers and the matching row.
 */
package com.obbedex.acc.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.uuromsdk.UUKit;
import com.netease.uuromsdk.model.Game;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obbedex.acc.AccPresenter;
import com.obbedex.acc.AccService;
import com.obbedex.acc.EngineUtil;
import com.obbedex.acc.Logger;
import com.obbedex.acc.PackageUtils;
import com.obbedex.acc.R;
import com.obbedex.acc.TrackHelper;
import com.obbedex.acc.Utils;
import com.obbedex.acc.data.AppData;
import com.obbedex.acc.data.InstalledPkgInfo;
import com.obbedex.acc.event.AccItemLoadingResult;
import com.obbedex.acc.event.AccItemResultEvent;
import com.obbedex.acc.event.AccItemStatusEvent;
import com.obbedex.acc.event.ReAccItemEvent;
import com.obbedex.acc.login.AccLoginManager;
import com.obbedex.acc.task.UpdateAccTimeTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists installed, tracked packages with their acceleration switches. EventBus handlers run on the
 * main thread. The constructor registers the adapter, each row holder registers itself, and
 * onAccDialogDismiss unregisters them all.
 */
@SuppressLint("NotifyDataSetChanged")
public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AppListAdapter";
    /**
     * View type constants returned by getItemViewType; onCreateViewHolder maps each one to a
     * holder class and falls back to FooterHolder for anything else.
     */
    private final int APP = 1;
    private final int INSTALLED_EMPTY = 2;
    private final int FOOTER = 3;
    /**
     * Backing list for the rows, kept in InstalledListComparator order after each sort. Entries
     * are only ever added for packages that are keys of accTimeMap at that moment.
     */
    private final List<InstalledPkgInfo> mInstalledList = new ArrayList<>();
    private final RequestOptions mRequestOptions;
    /**
     * A value of 0 means the package is recorded but not yet timed: addAccPackage inserts 0, and
     * the comparator treats any value <= 0 as never accelerated.
     */
    private final Map<String, Long> accTimeMap = new ArrayMap<>();//单位ms
    private final InstalledListComparator installedListComparator = new InstalledListComparator();
    /**
     * Held by the adapter rather than by each row, so at most one stop confirmation is tracked
     * across all rows, and opening a new one dismisses the old one.
     */
    private Dialog mConfirmDialog;
    /**
     * Maps package name to a running flag, where presence in the map means installed. It stays
     * null until setInstalledMap and is the caller's own map, so setInstalled and setRunning write
     * into that same map.
     */
    private Map<String, Boolean> mInstalledMap = null;
    /**
     * Replaced by the event's map when it has entries, otherwise cleared in place, by
     * onAccStatusChanged.
     */
    private ArrayMap<String, Integer> mAccFailedPkgs = new ArrayMap<>();
    private LayoutInflater mInflater;
    /**
     * Footer flags: mLoading is set by FooterHolder.loadMore and cleared by setAppListEmpty and
     * setAppListFailed, and mFailed switches the footer to its click-to-refresh text.
     */
    private boolean mLoading;
    private boolean mNoMore;
    private boolean mFailed;
    /**
     * Row count reported to the RecyclerView. It is copied from mInstalledList.size() only in
     * updateInstalledList and setInstalled, so list changes stay invisible to getItemCount until
     * one of those runs.
     */
    private int mInstalledCount;//已安装的
    /**
     * Passed to every row's switch through updateState; setDisableSwitch changes it and rebinds
     * all rows.
     */
    private boolean disableSwitch = true;
    private final RecyclerView mRecyclerView;
    private final AccPresenter mAccPresenter;
    private OnAppListChangedListener mOnAppListChangedListener;
    private final Context mContext;
    private final PackageManager mPm;
    /**
     * Package whose start request is pending; it is set by onAccItemLoadingEvent and cleared by
     * any start result, and while set, its row shows the start-loading state.
     */
    private String accLoadingStartPackageName = null;
    /**
     * Package whose stop request is pending; its row shows the stop-loading state only while it is
     * also the accelerating package.
     */
    private String accLoadingStopPackageName = null;
    /**
     * The package currently accelerating, always chosen from accTimeMap keys by
     * updateAccIngPackageNameIfNeed or set by a successful start result. It is null when none
     * applies, and it drives pinning in the comparator and each row's on/off display.
     */
    private String accIngPackageName = null;
    /**
     * Every AppHolder created, kept so onAccDialogDismiss can unregister each one from EventBus;
     * entries are never removed.
     */
    private final List<AppHolder> mAppHolders = new ArrayList<>();

    public AppListAdapter(RecyclerView recyclerView, AccPresenter accPresenter) {
        mRecyclerView = recyclerView;
        mAccPresenter = accPresenter;
        mContext = recyclerView.getContext();
        mPm = mContext.getPackageManager();
        mInflater = LayoutInflater.from(mContext);
        Resources res = recyclerView.getResources();
        // The decoration draws the section title above the first row and adds spacing between
        // rows. The three sizes passed in are title text size, gap between title and row, and row
        // spacing, each scaled by DialogLayoutUtil.getDimension.
        mRecyclerView.addItemDecoration(new TitleSpacingItemDecoration(res.getString(R.string.acc_dialog_logined_app_list_title), res.getString(R.string.not_installed_games_title), DialogLayoutUtil.Companion.getDimension(14), DialogLayoutUtil.Companion.getDimension(16), DialogLayoutUtil.Companion.getDimension(32)));
        mRequestOptions = new RequestOptions().centerCrop();
        EventBus.getDefault().register(this);
    }

    /**
     * Builds an InstalledPkgInfo for pkgInfo and inserts it into mInstalledList, after making sure
     * the package has a nonzero record time that ranks below the accelerating package's time. It
     * returns false for null input or any exception and never touches mInstalledCount; callers
     * update the count from the result.
     */
    private boolean addNewInstalledItem(PackageInfo pkgInfo, int multiUserId) {
        if (pkgInfo == null) {
            return false;
        }
        try {
            String packageName = pkgInfo.packageName;
            Logger.d(TAG, "addNewInstalledItem: packageName = " + packageName + " packageInfo = " + pkgInfo);

            // Both a missing key and a null value read as 0, meaning never timed.
            long accRecordTime = accTimeMap.containsKey(packageName) ? accTimeMap.get(packageName) == null ? 0 : accTimeMap.get(packageName) : 0;

            // Refreshes the accelerating package from UUKit first, so the comparison below uses
            // what is accelerating now.
            updateAccIngPackageNameIfNeed();
            long accIngTime = 0;
            boolean hasOtherAccIngTime = false;
            // Only runs when a different package is accelerating and has a record; adding the
            // accelerating package itself leaves accIngTime at 0.
            if (accIngPackageName != null && accTimeMap.containsKey(accIngPackageName) && !accIngPackageName.equals(packageName)) {
                // getAccIngTime can write and post the current time itself when the accelerating
                // package's record is still 0.
                accIngTime = getAccIngTime();// 获取正在加速的item的加速的时间
                // Only a non-empty list gets insertion index 1, which keeps index 0 for the row
                // already at the top.
                hasOtherAccIngTime = mInstalledList.size() > 0;
            }

            // Worked example with the accelerating record at 1000: a new record of 0 becomes 999,
            // a record of 5000 is lowered to 999, and a record of 800 stays. With nothing
            // accelerating, a 0 record becomes the current time. A new package never out-ranks the
            // accelerating one by time.
            if (accRecordTime == 0) {
                if (accIngTime > 0) {
                    updateAccTime(packageName, accIngTime - 1);
                } else {
                    updateAccTime(packageName, System.currentTimeMillis());
                }
            } else if (accIngTime > 0) {
                if (accRecordTime > accIngTime) {
                    updateAccTime(packageName, accIngTime - 1);
                }
            }

            // This index only holds until the next sort; setInstalled does not sort after
            // inserting, so the row stays here until updateInstalledList or an event handler sorts
            // again.
            int insertPos = 0;
            if (hasOtherAccIngTime) {
                insertPos = 1;
            }

            // The icon is loaded now and stored in InstalledPkgInfo; bindPackageInfo reuses it for
            // non-zero user ids.
            String appName = Utils.getAppName(mContext, pkgInfo);
            Drawable drawable = Utils.getAppIconDrawable(mContext, pkgInfo);
            InstalledPkgInfo installedPkgInfo = new InstalledPkgInfo(pkgInfo, packageName, appName, multiUserId, drawable);
            mInstalledList.add(insertPos, installedPkgInfo);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Searches only the children currently attached to the RecyclerView and returns the first row
     * bound to packageName. Rows off screen are not found; they pick up state later through
     * onViewAttachedToWindow.
     */
    private AppHolder findHolderByPkgName(String packageName) {
        final int childCount = mRecyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = mRecyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(itemView);
            if (holder instanceof AppHolder) {
                AppHolder appHolder = (AppHolder) holder;
                if (packageName.equals(appHolder.mPackageName)) {
                    return appHolder;
                }
            }
        }
        return null;
    }

    /**
     * Returns the accelerating package's record time. If that record is 0 or null, it writes and
     * posts the current time and returns it. It returns 0 when no package is accelerating, when
     * that package has no record, or when an exception occurs.
     */
    private long getAccIngTime() {
        //没数据说明没开始加速其他游戏
        try {
            if (accIngPackageName != null && accTimeMap.containsKey(accIngPackageName)) {
                Long accIngTime = accTimeMap.get(accIngPackageName);
                if (accIngTime == null || accIngTime == 0) {
                    long time = System.currentTimeMillis();
                    updateAccTime(accIngPackageName, time);
                    return time;
                } else {
                    return accIngTime;
                }
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * True only when the package is in mInstalledMap with a TRUE flag; an installed package that
     * is not running, a missing package, or a null map all give false.
     */
    private boolean hasAppRunning(String packageName) {
        if (mInstalledMap != null && mInstalledMap.containsKey(packageName)) {
            try {
                Boolean installState = mInstalledMap.get(packageName);
                return Boolean.TRUE.equals(installState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Refreshes accIngPackageName from UUKit, then reports whether that package has a record and
     * is flagged as running in mInstalledMap.
     */
    public boolean hasItemAccIngAndRunning() {
        updateAccIngPackageNameIfNeed();
        if (accIngPackageName == null || !accTimeMap.containsKey(accIngPackageName)) {
            return false;
        }
        return mInstalledMap.get(accIngPackageName) == Boolean.TRUE;
    }

    /**
     * Syncs accIngPackageName with the first game UUKit reports as accelerating by finding an
     * accTimeMap key the game matches, and keeps the current name while it still matches. It
     * returns true whenever the name was searched for again or cleared, and callers use that to
     * decide whether to re-sort.
     */
    private boolean updateAccIngPackageNameIfNeed() {
        boolean itemAccIngTimeChanged = false;
        // 判断其他加速中的游戏是否发生变化了
        ArrayList<Game> accIngGames = UUKit.getInstance().getAcceleratingGames();
        Game game = null;
        // Only the first accelerating game is considered; later entries in the list are ignored.
        if (!accIngGames.isEmpty()) {
            game = accIngGames.get(0);
        }

        Logger.d(TAG, "updateAccIngPackageNameIfNeed: accIngPackageName = " + accIngPackageName + "; accIngGames = " + accIngGames);

        /*
         * 逻辑：1，本地加速中的包名为空，遍历accTimeMap的key来匹配查询到的包名是否有记录在加速中
         *      2，本地加速中的包名有值但不匹配，遍历accTimeMap的key，来重新查询匹配的包名
         * */
        if (game != null) {
            if (accIngPackageName != null) {
                if (!game.match(accIngPackageName)) {
                    itemAccIngTimeChanged = true;
                    Iterator<String> iterator = accTimeMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        if (game.match(next)) {
                            accIngPackageName = next;
                            itemAccIngTimeChanged = true;
                            break;
                        }
                    }
                }
            } else {
                Iterator<String> iterator = accTimeMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    if (game.match(next)) {
                        accIngPackageName = next;
                        itemAccIngTimeChanged = true;
                        break;
                    }
                }
            }
        }
        // Clears the name when it is not a key of a non-empty accTimeMap. A null name also fails
        // containsKey, so with any records present this branch runs and returns true even when the
        // name was already null. With an empty map, the name is left as it is.
        if (!accTimeMap.isEmpty() && !accTimeMap.containsKey(accIngPackageName)) {
            accIngPackageName = null;
            itemAccIngTimeChanged = true;
        }
        return itemAccIngTimeChanged;
    }

    /**
     * The map is written before the post, so the in-memory record changes even if
     * UpdateAccTimeTask.post throws; the exception is only printed.
     */
    private void updateAccTime(String packageName, long accTime) {
        try {
            accTimeMap.put(packageName, accTime);
            UpdateAccTimeTask.post(mContext, packageName, accTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only moves between the installed and downloadable states: being installed overrides any
     * state, while not being installed changes only a STATE_INSTALLED value.
     */
    private void updateAppDataState(AppData appData, boolean isInstalled) {
        Logger.d(TAG, "updateInstalledState: ");
        int state = appData.getState();
        if (isInstalled && state != AppData.STATE_INSTALLED) {
            appData.setState(AppData.STATE_INSTALLED);
        } else if (!isInstalled && state == AppData.STATE_INSTALLED) {
            appData.setState(AppData.STATE_DOWNLOADABLE);
        }
    }

    /**
     * Adds or removes a row for every recorded package based on mInstalledMap, then sorts and
     * notifies the listener. Keys are iterated from a copy because adding items writes times into
     * accTimeMap while the loop runs.
     */
    private void updateInstalledList() {
        Logger.d(TAG, "updateInstalledList: ");
        Map<String, Long> accTime = new ArrayMap<>();
        accTime.putAll(accTimeMap);
        boolean needUpdateCount = false;
        for (String packageName : accTime.keySet()) {
            needUpdateCount |= updatePkgByInstalledMap(packageName);
        }
        // The count is copied only when some package was added or removed, but the list is always
        // re-sorted so time changes take effect.
        if (needUpdateCount) {
            mInstalledCount = mInstalledList.size();
        }
        if (mInstalledList.size() > 0) {
            Collections.sort(mInstalledList, installedListComparator);
        }
        // updatePkgByInstalledMap also calls the listener once per package, so a single rebuild
        // fires it several times.
        if (mOnAppListChangedListener != null) {
            mOnAppListChangedListener.onAppListChanged(accTimeMap, mInstalledList);
        }
    }

    /**
     * Adds the package to the list when mInstalledMap has it and removes it otherwise. Returns
     * true when the list changed. A package that is already listed is not added again.
     */
    private boolean updatePkgByInstalledMap(String packageName) {
        Logger.d(TAG, "updatePackagePosition: ");
        if (packageName == null) {
            return false;
        }

        boolean needUpdateCount = false;
        if (mInstalledMap != null && mInstalledMap.containsKey(packageName)) {
            boolean listed = false;
            for (InstalledPkgInfo installedPkgInfo : mInstalledList) {
                if (packageName.equals(installedPkgInfo.packageName)) {
                    listed = true;
                    break;
                }
            }
            if (!listed) {
                // The row is built for the user id Utils.getFirstMultiInstalledUser returns; a
                // null PackageInfo makes addNewInstalledItem return false and nothing is added.
                int multiUserId = Utils.getFirstMultiInstalledUser(packageName);
                PackageInfo pkgInfo = PackageUtils.getPackageInfoByUser(mPm, packageName, multiUserId);
                needUpdateCount = addNewInstalledItem(pkgInfo, multiUserId);
            }
        } else {
            // The loop breaks straight after removing, since continuing a for-each over a list
            // just changed would throw ConcurrentModificationException.
            for (InstalledPkgInfo installedPkgInfo : mInstalledList) {
                if (packageName.equals(installedPkgInfo.packageName)) {
                    boolean remove = mInstalledList.remove(installedPkgInfo);
                    if (remove) {
                        // The cached icon is released only when the entry was actually removed.
                        installedPkgInfo.clearIconDrawable();
                    }
                    needUpdateCount = remove;
                    break;
                }
            }
        }
        if (mOnAppListChangedListener != null) {
            mOnAppListChangedListener.onAppListChanged(accTimeMap, mInstalledList);
        }
        return needUpdateCount;
    }

    /**
     * Registers a package with a 0 record, which means recorded but not timed. It adds no row and
     * does not notify; the row appears on the next updateInstalledList or setInstalled call. An
     * existing record is left untouched.
     */
    public void addAccPackage(String packageName) {
        Logger.d(TAG, "addAccPackage: packageName = " + packageName);
        if (!accTimeMap.containsKey(packageName)) {
            accTimeMap.put(packageName, 0L);
            updateAccIngPackageNameIfNeed();
        }
    }

    @Override
    public int getItemCount() {
        // With no rows the adapter still reports one item, so the INSTALLED_EMPTY holder is shown:
        // a count of 0 gives one item at position 0.
        return mInstalledCount <= 0 ? 1 : mInstalledCount;//至少有个空holder
    }

    @Override
    public int getItemViewType(int position) {
        // Rows are APP only while mInstalledCount is positive; otherwise the single item is the
        // empty placeholder.
        if (mInstalledCount > 0) {
            return position < mInstalledCount ? APP : FOOTER;
        } else {
            return INSTALLED_EMPTY;
        }
    }

    /**
     * The adapter and every holder stop receiving events after this, but mAppHolders still
     * references the holders.
     */
    public void onAccDialogDismiss() {
        EventBus.getDefault().unregister(this);
        for (AppHolder holder : mAppHolders) {
            EventBus.getDefault().unregister(holder);
        }
    }

    /**
     * A start request marks the package as loading and stamps the current time into memory only,
     * not through UpdateAccTimeTask. Since that is the largest time, the row sorts first unless
     * another package is pinned as accelerating. For example, records of 1000 and 2000 and a press
     * at 5000 move the pressed row to the top, then the list scrolls to 0. A stop request only
     * sets its marker and rebinds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccItemLoadingEvent(AccItemLoadingResult event) {
        if (event == null || event.packageName == null) {
            return;
        }

        Logger.d(TAG, "onAccItemLoadingEvent packageName = " + event.packageName + "; aimToStart = " + event.aimToStartAcc);
        final String packageName = event.packageName;
        if (event.aimToStartAcc) {
            accLoadingStartPackageName = packageName;
            accTimeMap.put(accLoadingStartPackageName, System.currentTimeMillis());
            Collections.sort(mInstalledList, installedListComparator);
            notifyDataSetChanged();
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(0);
            }
        } else {
            accLoadingStopPackageName = packageName;
            notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccItemResultEvent(AccItemResultEvent event) {
        if (event == null) {
            return;
        }
        final String packageName = event.packageName;
        final boolean aimToStartAcc = event.aimToStartAcc;
        final boolean isSuccess = event.isSuccess;
        Logger.d(TAG, "onAccItemResultEvent: packageName = " + packageName + "; aimToStartAcc = " + aimToStartAcc + "; isResultSuccess = " + isSuccess);
        if (packageName == null || packageName.isEmpty()) {
            return;
        }
        // Any start result clears the start marker and any stop result clears the stop marker,
        // whichever package they name, because only one of each is tracked.
        if (packageName.equals(accLoadingStartPackageName) || aimToStartAcc) {
            accLoadingStartPackageName = null;
        }
        if (packageName.equals(accLoadingStopPackageName) || !aimToStartAcc) {
            accLoadingStopPackageName = null;
        }
        // Results for packages with no record are dropped here, after the markers have already
        // been cleared.
        if (!accTimeMap.containsKey(packageName)) {
            return;
        }
        final boolean switchOpenState = isSuccess && aimToStartAcc;
        try {
            // Refreshes from UUKit first so changed reflects whether the accelerating package
            // moved before this result is applied.
            boolean changed = updateAccIngPackageNameIfNeed();
            if (switchOpenState) {
                if (!packageName.equals(accIngPackageName)) {
                    accIngPackageName = packageName;
                }
                // A successful start makes this the accelerating package and gives it a fresh time
                // through updateAccTime, which both pins it and posts the time.
                updateAccTime(packageName, System.currentTimeMillis());
            } else {
                if (packageName.equals(accIngPackageName)) {
                    accIngPackageName = null;
                }
            }

            // Only a row on screen is updated directly; updateAccStateByAccResult ends in
            // updateState, which re-reads the accIngPackageName set just above.
            AppHolder appHolder = findHolderByPkgName(packageName);
            if (appHolder != null) {
                appHolder.updateAccStateByAccResult(aimToStartAcc, isSuccess);
            }

            // Failed starts and stops re-sort only when the UUKit sync changed the accelerating
            // package.
            if (switchOpenState || changed) {
                Collections.sort(mInstalledList, installedListComparator);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the event's map itself when it has entries; an empty or missing map clears the current
     * one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccStatusChanged(AccItemStatusEvent event) {
        Logger.d(TAG, "onAccStatusChanged: ");
        if (event != null && event.getMAccFailedPkgs() != null && event.getMAccFailedPkgs().size() > 0) {
            mAccFailedPkgs = event.getMAccFailedPkgs();
        } else {
            mAccFailedPkgs.clear();
        }
    }

    /**
     * Positions at or beyond mInstalledCount are left unbound, and the footer is rebound with the
     * current loading flags.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppHolder && mInstalledCount > 0) {
            if (position < mInstalledCount) {
                InstalledPkgInfo installedPkgInfo = mInstalledList.get(position);
                AppHolder appHolder = (AppHolder) holder;
                appHolder.bindPackageInfo(installedPkgInfo);
            }
        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind(mLoading, mNoMore);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the inflater is missing.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(parent.getContext());
        }
        switch (viewType) {
            case APP:
                return new AppHolder(mInflater, parent);
            case FOOTER:
                return new FooterHolder(mInflater, parent);
            case INSTALLED_EMPTY:
                return new InstalledEmptyHolder(mInflater, parent);
        }
        return new FooterHolder(mInflater, parent);
    }

    /**
     * Re-derives switch and label state each time a row re-attaches, so changes made while it was
     * off screen, which findHolderByPkgName cannot reach, are shown.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof AppHolder) {
            ((AppHolder) holder).updateState();
        } else if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind(mLoading, mNoMore);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof AppHolder) {
            ((AppHolder) holder).onRecycleItem();
        }
    }

    /**
     * Replaces all records, then syncs accIngPackageName before rebuilding so insertion and
     * sorting see the current accelerating package. records must not be null, and
     * setOnAppListChangedListener must be called first because the listener is invoked directly
     * here.
     */
    public void setAccRecords(Map<String, Long> records) {
        Logger.d(TAG, "setAccRecords: ");
        accTimeMap.clear();
        accTimeMap.putAll(records);
        updateAccIngPackageNameIfNeed();
        updateInstalledList();
        notifyDataSetChanged();
        mOnAppListChangedListener.onAppListChanged(accTimeMap, mInstalledList);
    }

    /**
     * Ends loading and marks the list as having no more items; like setAccRecords, it needs the
     * listener to be set.
     */
    public void setAppListEmpty() {
        Logger.d(TAG, "setAppListEmpty: ");
        mLoading = false;
        mFailed = false;
        mNoMore = true;
        notifyDataSetChanged();
        mOnAppListChangedListener.onAppListChanged(accTimeMap, mInstalledList);
    }

    /**
     * mNoMore is left as it was; mFailed alone makes the footer show click-to-refresh.
     */
    public void setAppListFailed() {
        mLoading = false;
        mFailed = true;
        notifyDataSetChanged();
        mOnAppListChangedListener.onAppListChanged(accTimeMap, mInstalledList);
    }

    /**
     * A full rebind is needed because each row reads disableSwitch only in updateState.
     */
    public void setDisableSwitch(boolean disableSwitch) {
        Logger.d(TAG, "setDisableSwitch: ");
        this.disableSwitch = disableSwitch;
        notifyDataSetChanged();
    }

    /**
     * Applies an install (added true) or uninstall for one user id, ignoring packages without a
     * record. One row is kept per package, and lower user ids take priority. For example, with a
     * row for user 10, an install for user 0 replaces it with a user 0 row. With a row for user 0,
     * an uninstall for user 10 fails the 0 >= 10 test, so the row stays and the mInstalledMap
     * entry stays too.
     */
    public void setInstalled(String packageName, boolean added, int multiUserId) {
        Logger.d(TAG, "setInstalled: ");
        boolean needAppChange = false;

        if (packageName == null || !accTimeMap.containsKey(packageName)) {
            return;
        }

        InstalledPkgInfo listedPkgInfo = null;
        // The loop runs to the end, so if a package were listed twice, the last match would be
        // used.
        for (int index = 0; index < mInstalledList.size(); index++) {
            InstalledPkgInfo item = mInstalledList.get(index);
            if (item == null) {
                continue;
            }

            if (packageName.equals(item.packageName)) {
                listedPkgInfo = item;
            }
        }

        if (added) {
            // mInstalledMap is read without a null check, so setInstalledMap must have run before
            // any setInstalled call.
            if (!mInstalledMap.containsKey(packageName)) {
                mInstalledMap.put(packageName, false);//刚安装上，所以一定没有跑到后台
            }
        } else {
            // An uninstall for a user other than the listed row's user keeps the package in
            // mInstalledMap; if the package has no row, its entry is removed.
            if (listedPkgInfo != null && listedPkgInfo.multiUserId != multiUserId) {
                //不需要移除installedMap
            } else {
                mInstalledMap.remove(packageName);
            }
        }

        if (added) {
            if (listedPkgInfo == null) {//没有数据，添加一个新的数据
                PackageInfo pkgInfo = PackageUtils.getPackageInfoByUser(mPm, packageName, multiUserId);
                if (pkgInfo != null) {
                    needAppChange = addNewInstalledItem(pkgInfo, multiUserId);
                }
            } else {//有数据，判断需不需要替换
                // Replaces the row only when the new user id is lower; an install for a higher or
                // equal id leaves the current row alone.
                if (listedPkgInfo.multiUserId > multiUserId) {
                    PackageInfo pkgInfo = PackageUtils.getPackageInfoByUser(mPm, packageName, multiUserId);
                    if (pkgInfo != null) {
                        // The old entry is removed before inserting, so addNewInstalledItem places
                        // the new one at index 0 or 1; no sort follows.
                        boolean remove = mInstalledList.remove(listedPkgInfo);
                        if (remove) {
                            listedPkgInfo.clearIconDrawable();
                        }
                        boolean inserted = addNewInstalledItem(pkgInfo, multiUserId);
                        needAppChange = remove | inserted;
                    }
                }
            }
        } else {
            if (listedPkgInfo != null) {
                if (listedPkgInfo.multiUserId >= multiUserId) {
                    boolean remove = mInstalledList.remove(listedPkgInfo);
                    if (remove) {
                        listedPkgInfo.clearIconDrawable();
                    }
                    needAppChange = remove;
                }
            }
        }

        // The count, the rebind and the listener call all happen only when a row was really added
        // or removed.
        if (needAppChange) {
            mInstalledCount = mInstalledList.size();
            notifyDataSetChanged();
            mOnAppListChangedListener.onAppListChanged(accTimeMap, mInstalledList);
        }
    }

    /**
     * Uses the same user id choice as updatePkgByInstalledMap, so both paths build the same row.
     */
    public void setInstalledByAccPkg(String packageName) {
        int multiUserId = Utils.getFirstMultiInstalledUser(packageName);
        setInstalled(packageName, true, multiUserId);
    }

    /**
     * Stores the caller's map itself and rebuilds the rows from it; the listener also fires inside
     * updateInstalledList, so it is called several times here.
     */
    public void setInstalledMap(Map<String, Boolean> installedMap) {
        Logger.d(TAG, "setInstalledMap: ");
        mInstalledMap = installedMap;
        updateInstalledList();
        notifyDataSetChanged();
        mOnAppListChangedListener.onAppListChanged(accTimeMap, mInstalledList);
    }

    public void setOnAppListChangedListener(OnAppListChangedListener onAppListChangedListener) {
        mOnAppListChangedListener = onAppListChangedListener;
    }

    /**
     * runningState is true when the stored flag differs from isRunning, and a null flag counts as
     * different. Only then is the map written and the visible row refreshed. Packages missing from
     * mInstalledMap are ignored.
     */
    public void setRunning(String packageName, boolean isRunning) {
        Logger.d(TAG, "setRunning: ");
        boolean runningState = false;
        if (mInstalledMap != null && mInstalledMap.containsKey(packageName)) {
            Boolean installState = mInstalledMap.get(packageName);
            runningState = installState != Boolean.valueOf(isRunning);
            if (runningState) {
                mInstalledMap.put(packageName, isRunning);
            }
        }
        if (runningState) {
            //需要更新界面状态
            AppHolder targetHolder = findHolderByPkgName(packageName);
            if (targetHolder != null) {
                targetHolder.updateAccState();
            }
        }
    }

    /**
     * Placeholder shown when no rows exist; EngineUtil.IS_ASSISTANT chooses the message and hides
     * the hand view.
     */
    private static class InstalledEmptyHolder extends RecyclerView.ViewHolder {

        InstalledEmptyHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.installed_empty, parent, false));
            TextView text = itemView.findViewById(R.id.text);
            text.setText(EngineUtil.IS_ASSISTANT ? R.string.no_installed_games : R.string.no_installed_games_and_try_download);
            if (EngineUtil.IS_ASSISTANT) {
                itemView.findViewById(R.id.hand).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Footer with a failure mode: after a failed load, its no-more text becomes a click-to-refresh
     * target that restarts the presenter.
     */
    private class FooterHolder extends com.obbedex.acc.ui.FooterHolder implements View.OnClickListener {

        public FooterHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent);
            noMoreText.setOnClickListener(FooterHolder.this);
        }

        @Override
        public void bind(boolean loading, boolean noMore) {
            // The failure text is shown only when not loading; in every other case, the shared
            // base footer draws its normal loading or no-more state.
            if (mFailed && !loading) {
                loadingLayout.setVisibility(View.GONE);
                noMoreText.setVisibility(View.VISIBLE);
                noMoreText.setText(R.string.click_to_refresh);
            } else {
                noMoreText.setText(R.string.no_more);
                super.bind(loading, noMore);
            }
        }

        @Override
        public void loadMore() {
            super.loadMore();
            // Marks the adapter as loading after the base class starts loading, so the next bind
            // does not show the failure text.
            mLoading = true;
        }

        @Override
        public void onClick(View v) {
            // Clicks do anything only in the failed state; bind then runs with the current flags,
            // and mLoading is not changed here.
            if (mFailed) {
                mAccPresenter.start();
                bind(mLoading, mNoMore);
            }
        }

    }

    /**
     * One app row that binds either an InstalledPkgInfo, which gives a real switch, or an AppData,
     * which has no PackageInfo and shows the missed state. Each instance registers itself with
     * EventBus and is recorded in mAppHolders when created.
     */
    public class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private static final String TAG = "AppHolder";
        private final ImageView mIconIv;
        private final TextView mNameTv;
        private final AccSwitchBtn mAccSwitchBtn;
        private String mPackageName;
        private AppData mAppData;
        private String mAppName;
        private int multiUserId = 0;
        private final TextView mSwitchCloseNameTv;
        private boolean mAccAppOpened;
        private PackageInfo mPackageInfo;

        AppHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_acc_app, parent, false));

            mIconIv = itemView.findViewById(R.id.iv_icon);
            mNameTv = itemView.findViewById(R.id.tv_name);
            mSwitchCloseNameTv = itemView.findViewById(R.id.close_acc_name);
            mAccSwitchBtn = itemView.findViewById(R.id.acc_Switch_btn);

            itemView.setOnClickListener(AppHolder.this);
            CardView iv_icon_container = itemView.findViewById(R.id.iv_icon_container);
            // The casts require these views to sit directly in a ConstraintLayout in item_acc_app;
            // every size and margin here is scaled through DialogLayoutUtil.getDimension.
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) iv_icon_container.getLayoutParams();
            layoutParams.width = DialogLayoutUtil.Companion.getDimension(44);
            layoutParams.height = DialogLayoutUtil.Companion.getDimension(44);
            layoutParams.setMargins(DialogLayoutUtil.Companion.getDimension(48),0,0,0);
            iv_icon_container.setLayoutParams(layoutParams);
            iv_icon_container.setRadius(DialogLayoutUtil.Companion.getDimension(8));

            ViewGroup.MarginLayoutParams nameLayoutParams = (ConstraintLayout.LayoutParams) mNameTv.getLayoutParams();
            nameLayoutParams.setMargins(DialogLayoutUtil.Companion.getDimension(12),0,0,0);
            mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.Companion.getDimension(14));
            mNameTv.setLayoutParams(nameLayoutParams);

            ViewGroup.MarginLayoutParams closeNameLayoutParams = (ConstraintLayout.LayoutParams) mSwitchCloseNameTv.getLayoutParams();
            closeNameLayoutParams.setMargins(DialogLayoutUtil.Companion.getDimension(12),0,0,0);
            mSwitchCloseNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DialogLayoutUtil.Companion.getDimension(14));
            mSwitchCloseNameTv.setLayoutParams(closeNameLayoutParams);

            ViewGroup.MarginLayoutParams switchLayoutParams = (ConstraintLayout.LayoutParams) mAccSwitchBtn.getLayoutParams();
            if (switchLayoutParams != null) {
                switchLayoutParams.setMarginEnd(DialogLayoutUtil.Companion.getDimension(38));
                switchLayoutParams.width = DialogLayoutUtil.Companion.getDimension(72);
                switchLayoutParams.height = DialogLayoutUtil.Companion.getDimension(28);
                mAccSwitchBtn.setLayoutParams(switchLayoutParams);
            }

            // The custom switch reports the requested state here rather than through
            // onCheckedChanged, so the stop confirmation below is applied.
            this.mAccSwitchBtn.setAccSwitchBtnCallback(newSwitch -> {
                tuningAppAccSwitch(newSwitch);
            });

            ImageView mBoostIconView = itemView.findViewById(R.id.acc_boost_icon);
            ViewGroup.MarginLayoutParams layoutParamsIcon = (ConstraintLayout.LayoutParams) mBoostIconView.getLayoutParams();
            if (layoutParamsIcon != null) {
                layoutParamsIcon.setMargins(0,0, DialogLayoutUtil.Companion.getDimension(6),0);
                layoutParamsIcon.width =  DialogLayoutUtil.Companion.getDimension(24);
                layoutParamsIcon.height =  DialogLayoutUtil.Companion.getDimension(24);
                mBoostIconView.setLayoutParams(layoutParamsIcon);
            }
            // The switch gets the boost icon view so it can manage it together with its own
            // states.
            mAccSwitchBtn.setAccBoostIcon(mBoostIconView);

            // Reads mPackageName and multiUserId at tap time, so the launch follows whatever the
            // row is bound to now.
            mIconIv.setOnClickListener(v -> {
                Utils.launchPackage(mContext, mPackageName, multiUserId);
                Log.i("Navigater", "openApp "+mPackageName+" "+multiUserId);
            });
            EventBus.getDefault().register(AppHolder.this);
            mAppHolders.add(AppHolder.this);
        }

        /**
         * Sends the on/off request to AccService with package_name and switch_status set to 1 or
         * 0. On Android O and later, the service is started as a foreground service because the
         * platform restricts background service starts there.
         */
        private void controlItemAcc(final boolean isChecked, String targetPkg) {
            Intent intent = new Intent(itemView.getContext(), AccService.class);
            intent.setAction("nemu.intent.action.CONTROL_ACCELERATION_ITEM");
            intent.putExtra("package_name", targetPkg);
            intent.putExtra("switch_status", isChecked ? 1 : 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                itemView.getContext().startForegroundService(intent);
            } else {
                itemView.getContext().startService(intent);
            }
        }

        /**
         * A stop also tells the presenter first with a 0L argument, and a start does not. Both
         * then reach the service, and both are tracked under the app name and under the package
         * name.
         */
        private void switchAcc(final boolean isChecked) {
            Logger.d(TAG, "switchAcc: isChecked = " + isChecked);
            if (!isChecked) {
                mAccAppOpened = false;
                mAccPresenter.switchAcc(mContext, mPackageName, false, 0L);
            }
            controlItemAcc(isChecked, mPackageName);
            TrackHelper.trackSwitch(mContext, null, mAppName, isChecked);
            TrackHelper.trackSwitchNew(mContext, null, this.mPackageName, isChecked);
        }

        /**
         * Turning off an app that is running asks for confirmation first; turning on, or turning
         * off an app that is not running, goes straight to switchAcc. Confirm stops acceleration
         * and cancel closes the dialog, and both clear mConfirmDialog.
         */
        private void tuningAppAccSwitch(final boolean newSwitch) {
            Logger.d(TAG, "tuningAppAccSwitch: newSwitch = " + newSwitch);
            if (!newSwitch && hasAppRunning(mPackageName)) {
                //应用运行中，改成停止模式需要提示
                if (mConfirmDialog != null) {
                    mConfirmDialog.dismiss();
                }
                mConfirmDialog = new ConfirmNewDialog.Builder()
                        .applyContext(itemView.getContext())
                        .applyType(ConfirmNewDialogKt.TYPE_NOTIFY)
                        .showCancelBtn(true)
                        .notifyContent(mContext.getString(R.string.stop_acc_tips))
                        .notifyConfirmBtnText(mContext.getString(R.string.confirm))
                        .notifyConfirm(() -> {
                            switchAcc(false);
                            if (mConfirmDialog != null) {
                                mConfirmDialog.dismiss();
                                mConfirmDialog = null;
                            }
                            return null;
                        })
                        .notifyCancelBtnText(mContext.getString(R.string.cancel))
                        .notifyCancel(() -> {
                            if (mConfirmDialog != null) {
                                mConfirmDialog.cancel();
                                mConfirmDialog = null;
                            }
                            return null;
                        }).build();
                mConfirmDialog.show();
            } else {
                //开启或应用未运行，不需要提示
                switchAcc(newSwitch);
            }
        }

        /**
         * Sets AppData to installed or downloadable based on whether the package is in
         * mInstalledMap, then applies disableSwitch and re-derives the switch state.
         */
        private void updateState() {
            if (mInstalledMap != null && mInstalledMap.containsKey(mPackageName)) {
                if (mAppData != null) {
                    AppListAdapter.this.updateAppDataState(mAppData, true);
                }
            } else {
                if (mAppData != null) {
                    AppListAdapter.this.updateAppDataState(mAppData, false);
                }
            }
            mAccSwitchBtn.setEnabledByAllSwitch(disableSwitch);
            updateAccState();
        }

        /**
         * Clears mPackageInfo, so updateAccState puts the switch in STATE_MISSED; the user id is
         * reset to 0 and the icon is loaded from the AppData URL.
         */
        public void bindAppData(AppData appData) {
            Logger.d(TAG, "bindAppData: ");
            mPackageInfo = null;
            mAppData = appData;
            mPackageName = mAppData.getPackageName();
            mAppName = mAppData.getName();
            multiUserId = 0;

            mNameTv.setText(appData.getName());
            mSwitchCloseNameTv.setText(appData.getName());
            Glide.with(mIconIv).load(appData.getIconUrl()).apply(mRequestOptions).into(mIconIv);
            updateState();
        }

        /**
         * A null argument leaves the row bound to its previous package.
         */
        public void bindPackageInfo(InstalledPkgInfo installedPkgInfo) {
            if (installedPkgInfo == null) {
                return;
            }
            Logger.d(TAG, "bindPackageInfo: ");
            mPackageInfo = installedPkgInfo.packageInfo;
            mAppData = null;
            mPackageName = installedPkgInfo.packageName;
            // mAppName, used for tracking, always comes from the package manager label, while the
            // displayed name prefers the InstalledPkgInfo name.
            mAppName = mPm.getApplicationLabel(mPackageInfo.applicationInfo).toString();
            multiUserId = installedPkgInfo.multiUserId;
            String appName = installedPkgInfo.appName;
            if (appName == null) {
                appName = mPm.getApplicationLabel(mPackageInfo.applicationInfo).toString();
            }
            mNameTv.setText(appName);
            mSwitchCloseNameTv.setText(appName);

            Drawable appIcon = null;
            // User 0 icons are reloaded on every bind. Other users reuse the weakly held icon
            // cached in InstalledPkgInfo and reload only after it has been collected.
            if (installedPkgInfo.multiUserId == 0) {
                appIcon = Utils.getAppIconDrawable(mContext, mPackageInfo);
            } else {
                WeakReference<Drawable> iconDrawableRes = installedPkgInfo.iconDrawableRes;
                if (iconDrawableRes != null) {
                    appIcon = iconDrawableRes.get();
                }
                if (appIcon == null) {
                    appIcon = Utils.getAppIconDrawable(mContext, mPackageInfo);
                }
            }
            if (appIcon != null) {
                Glide.with(mIconIv).load(appIcon).apply(mRequestOptions).into(mIconIv);
            }
            updateState();
        }

        /**
         * Same confirmation rule as tuningAppAccSwitch for the standard checked-change path.
         * updateAccState runs first to put the switch back to the real state while the dialog is
         * open.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.d(TAG, "onCheckedChanged: ");
            if (!isChecked && hasAppRunning(mPackageName)) {
                //应用运行中，改成停止模式需要提示
                updateAccState();

                if (mConfirmDialog != null) {
                    mConfirmDialog.dismiss();
                }
                mConfirmDialog = new ConfirmNewDialog.Builder()
                        .applyContext(buttonView.getContext())
                        .applyType(ConfirmNewDialogKt.TYPE_NOTIFY)
                        .showCancelBtn(true)
                        .notifyContent(mContext.getString(R.string.stop_acc_tips))
                        .notifyConfirmBtnText(mContext.getString(R.string.confirm))
                        .notifyConfirm(() -> {
                            switchAcc(false);
                            if (mConfirmDialog != null) {
                                mConfirmDialog.dismiss();
                                mConfirmDialog = null;
                            }
                            return null;
                        })
                        .notifyCancelBtnText(mContext.getString(R.string.cancel))
                        .notifyCancel(() -> {
                            if (mConfirmDialog != null) {
                                mConfirmDialog.cancel();
                                mConfirmDialog = null;
                            }
                            return null;
                        }).build();
                mConfirmDialog.show();
            } else {
                //开启或应用未运行，不需要提示
                switchAcc(isChecked);
            }
        }

        /**
         * Handles the standard dialog button ids button1 (stop) and button2 (cancel); the row's
         * own item view has neither id, so row clicks fall to default.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case android.R.id.button1:
                    switchAcc(false);
                    if (mConfirmDialog != null) {
                        mConfirmDialog.dismiss();
                        mConfirmDialog = null;
                    }
                    break;
                case android.R.id.button2:
                    if (mConfirmDialog != null) {
                        mConfirmDialog.cancel();
                        mConfirmDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Every registered holder receives this event; only the row bound to the named package
         * puts its switch into the start-loading state.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onReAccItemEvent(ReAccItemEvent event) {
            if (TextUtils.isEmpty(event.getPackageName())) {
                return;
            }
            if (event.getPackageName().equals(mPackageName)) {
                Logger.d(TAG, "onReAccItemEvent: mPackageName = " + mPackageName + "  " + mAccSwitchBtn.getAccSwitchState());
                mAccSwitchBtn.tuningSwitchState(AccSwitchBtn.STATE_LOADING_START);
            }
        }

        public void onRecycleItem() {
            Logger.d(TAG, "onRecycleItem: ");
        }

        /**
         * Simulates a tap on the switch only when this row is bound to packageName.
         */
        public void performSwitchAcc(String packageName) {
            if (mPackageName != null && mPackageName.equals(packageName)) {
                mAccSwitchBtn.performClick();
            }
        }

        /**
         * Shows the main name when this row is the accelerating package and the alternate label
         * otherwise. Rows without PackageInfo show STATE_MISSED. Start loading shows only while
         * not accelerating, and stop loading only while accelerating. For example, with the start
         * marker "a", no accelerating package and this row bound to "a", the switch shows start
         * loading.
         */
        public void updateAccState() {
            mAccAppOpened = accIngPackageName != null && accIngPackageName.equals(mPackageName);
            boolean useNewCloseSwitch = AccLoginManager.Companion.getInstance().checkCanOpenAllSwitch(mContext);
            if (mAccAppOpened) {
                mSwitchCloseNameTv.setVisibility(View.GONE);
                mNameTv.setVisibility(View.VISIBLE);
            } else {
                mSwitchCloseNameTv.setVisibility(View.VISIBLE);
                mNameTv.setVisibility(View.GONE);
            }
            if (mPackageInfo == null) {
                mAccSwitchBtn.tuningSwitchState(AccSwitchBtn.STATE_MISSED);
            } else {
                if (!mAccAppOpened && mPackageName != null && mPackageName.equals(accLoadingStartPackageName)) {
                    mAccSwitchBtn.setLoadingByAimToStart(true, useNewCloseSwitch);
                } else if (mAccAppOpened && mPackageName != null && mPackageName.equals(accLoadingStopPackageName)) {
                    mAccSwitchBtn.setLoadingByAimToStart(false, useNewCloseSwitch);
                } else {
                    mAccSwitchBtn.setLoadedByOpenSwitch(mAccAppOpened, useNewCloseSwitch);
                }
            }
            Log.w(TAG, "updateAccState: " + mPackageName + " " + mAccAppOpened + " " + accLoadingStartPackageName + "\n");
        }

        /**
         * Sets the switch to the result's loaded state and updates mAccAppOpened. updateState then
         * re-derives everything from accIngPackageName, so the final display follows that field,
         * which onAccItemResultEvent sets before calling here.
         */
        public void updateAccStateByAccResult(boolean aimToStartAcc, boolean isSuccess) {
            boolean useNewCloseSwitch = AccLoginManager.Companion.getInstance().checkCanOpenAllSwitch(mContext);
            if (!aimToStartAcc) { //关闭当前游戏
                if (mAccAppOpened) {
                    mAccAppOpened = false;
                }
                if (mAccSwitchBtn != null) {
                    mAccSwitchBtn.setLoadedByOpenSwitch(false, useNewCloseSwitch);
                }
            } else { //开启加速的按钮
                if (mAccSwitchBtn != null) {
                    mAccSwitchBtn.setLoadedByOpenSwitch(isSuccess, useNewCloseSwitch);
                }
                if (isSuccess && !mAccAppOpened) {//开始加速的按钮
                    mAccAppOpened = true;
                } else if (!isSuccess && mAccAppOpened) {
                    mAccAppOpened = false;
                }
            }
            updateState();
        }
    }

    /**
     * Sort order: a null PackageInfo goes last, and the accelerating package is pinned first.
     * Positive record times come before times <= 0, and a larger time comes first. Ties go to the
     * more recent firstInstallTime and then the more recent lastUpdateTime. For example, a time of
     * 2000 comes before 0, and 3000 comes before 2000.
     */
    public class InstalledListComparator implements Comparator<InstalledPkgInfo> {

        @Override
        public int compare(InstalledPkgInfo infoA, InstalledPkgInfo infoB) {
            PackageInfo pkgA = infoA.packageInfo;
            PackageInfo pkgB = infoB.packageInfo;
            if (pkgA == null) {
                return 1;
            }
            if (pkgB == null) {
                return -1;
            }
            boolean accIngFirstItem = accIngPackageName != null && accIngPackageName.equals(pkgA.packageName);
            boolean accIngSecondItem = accIngPackageName != null && accIngPackageName.equals(pkgB.packageName);
            if (accIngFirstItem && !accIngSecondItem) {
                return -1;//加速中的置顶
            }
            if (!accIngFirstItem && accIngSecondItem) {
                return 1;//加速中的置顶
            }

            if (accTimeMap.containsKey(pkgA.packageName) && accTimeMap.containsKey(pkgB.packageName)) {
                Long accTimeA = accTimeMap.get(pkgA.packageName);
                Long accTimeB = accTimeMap.get(pkgB.packageName);
                if (accTimeA != null && accTimeB != null) {
                    if (accTimeA > 0 && accTimeB <= 0) {
                        return -1;//开始加速后，就置顶上
                    }
                    if (accTimeB > 0 && accTimeA <= 0) {
                        return 1;//开始加速后，就置顶上
                    }
                    // Equal positive times, or two times <= 0, fall through to the install-time
                    // comparison.
                    if (accTimeA > 0 && !accTimeA.equals(accTimeB)) {
                        return accTimeA > accTimeB ? -1 : 1;
                    }
                }
            }
            if (pkgA.firstInstallTime == pkgB.firstInstallTime) {
                if (pkgA.lastUpdateTime == pkgB.lastUpdateTime) {
                    return 0;
                }
                return pkgA.lastUpdateTime > pkgB.lastUpdateTime ? -1 : 1;
            }
            return pkgA.firstInstallTime > pkgB.firstInstallTime ? -1 : 1;
        }

    }

    /**
     * Receives the adapter's own map and list, not snapshots, and must not change them.
     */
    public interface OnAppListChangedListener {
        void onAppListChanged(Map<String, Long> accTime, List<InstalledPkgInfo> installedPkgInfoList);
    }

    private class TitleSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final String mInstalledTitle;
        private final String mNotInstalledTitle;
        private final float mTitleSize;
        private final int mTitleSpacing;
        private final int mSpacing;
        private final TextPaint mPaint;
        /**
         * Scratch value overwritten for each child in getItemOffsets and onDraw.
         */
        private int mPosition;

        public TitleSpacingItemDecoration(String installedTitle, String notInstalledTitle, float titleSize, int titleSpacing, int spacing) {
            mInstalledTitle = installedTitle;
            mNotInstalledTitle = notInstalledTitle;
            mTitleSize = titleSize;
            mTitleSpacing = titleSpacing;
            mSpacing = spacing;
            mPaint = new TextPaint();
            if (mContext != null) {
                mPaint.setColor(mContext.getResources().getColor(R.color.text_gray2));
            } else {
                mPaint.setColor(Color.GRAY);
            }
            mPaint.setTextSize(titleSize);
            mPaint.setAntiAlias(true);
        }

        private void drawTitle(Canvas c, String title, View itemView) {
            // Places the text baseline above the row's top edge by the title gap plus the text
            // size: with a top of 200, a gap of 16 and a size of 14, the baseline is 170.
            final int textY = (int) (itemView.getTop() - mTitleSpacing - mTitleSize);

            int textX = DialogLayoutUtil.Companion.getDimension(48);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)itemView.getLayoutParams();
            if (marginLayoutParams != null) {
                 textX += marginLayoutParams.leftMargin;
            }
            c.drawText(title, textX, textY, mPaint);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            final RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            if (viewHolder instanceof InstalledEmptyHolder) {
                outRect.set(0, ((int) mTitleSize) + mTitleSpacing, 0, 0);
            } else if (viewHolder instanceof AppHolder) {
                mPosition = parent.getChildAdapterPosition(view);
                if (mPosition == 0) {
                    outRect.set(0, DialogLayoutUtil.Companion.getDimension(62), 0, 0);
                } else if (mPosition > 0) {
                    if (mInstalledCount == 0 && mPosition == 1) {
                        outRect.set(0, mSpacing + ((int) mTitleSize) + mTitleSpacing, 0, 0);
                    } else if (mInstalledCount > 0 && mInstalledCount == mPosition+1) { //最后一个已安装的item，底部也留间距
                        outRect.set(0, mSpacing, 0, mSpacing);
                    } else {
                        outRect.set(0, mSpacing, 0, 0);
                    }
                }

            }
        }

        /**
         * Draws a title only above the row at adapter position 0. The installed title is used when
         * that row has PackageInfo, and the not-installed title when it does not.
         */
        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View childAt = parent.getChildAt(i);
                final RecyclerView.ViewHolder vh = parent.getChildViewHolder(childAt);
                if (vh instanceof AppHolder) {
                    mPosition = parent.getChildAdapterPosition(childAt);
                    if (mPosition == 0) {
                        //表明为第一条Item顶部，绘制标题
                        String title = ((AppHolder) vh).mPackageInfo != null ? mInstalledTitle : mNotInstalledTitle;
                        drawTitle(c, title, childAt);
                    }
                }
            }
        }
    }

}
