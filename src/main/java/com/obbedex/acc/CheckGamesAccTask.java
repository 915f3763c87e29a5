/*
 * Asks a server which packages are games eligible for acceleration and updates the AccSwitch
 * store. run() builds the package set, using every installed package when none was given, and
 * enqueues an OkHttp call with this object as callback. onResponse parses the reply. On a full
 * scan it deletes checked packages that were not returned. It then writes default switches and, on
 * a check of specific packages, broadcasts per-package add actions to this app. onFailure posts a
 * failed-load event. The optional callback runs after either outcome, so it must be set before
 * run().
 */
package com.obbedex.acc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import androidx.collection.ArraySet;

import com.obbedex.acc.event.LoadAccListEvent;
import com.obbedex.acc.persistence.AccSwitch;
import com.obbedex.acc.request.CheckGamesAccRequest;
import com.obbedex.acc.request.RequestManager;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CheckGamesAccTask implements Runnable, Callback {

    private static final String TAG = "CheckGamesAccTask";
    private final Context mContext;
    private Set<String> mCheckPkgs;
    private Runnable mCallback;
    /**
     * Set only by run() when no package set was given; read in onResponse on OkHttp's thread.
     */
    private boolean mCheckAllPkgs = false;

    public CheckGamesAccTask(Context context, Set<String> checkPkgs) {
        // Keeps the application context, so an in-flight request holds no activity or dialog.
        mContext = context.getApplicationContext();
        mCheckPkgs = checkPkgs;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        // On failure the callback runs before the failed-load event is posted.
        if (mCallback != null)
            mCallback.run();
        Log.d(TAG, "onFailure: ");
        EventBus.getDefault().post(new LoadAccListEvent(false));
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Both stay null if the body is missing or parsing throws; a null accGames then skips
        // every store change below.
        Set<String> accGames = null;
        Set<String> defaultEnableAccGames = null;
        try {
            ResponseBody body = response.body();
            if (body != null) {
                String content = body.string();
                JSONObject jsonObject = CheckGamesAccRequest.parseResponse(content);
                accGames = CheckGamesAccRequest.getAccPkgs(jsonObject);
                defaultEnableAccGames = CheckGamesAccRequest.getDefaultEnablePkgs(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the connection is released even when parsing fails.
            response.close();
        }

        if (accGames != null && accGames.size() > 0) {
            for (String game : accGames) {
                Logger.d(TAG, "onResponse: accGame = " + game);
            }
        } else {
            Logger.d(TAG, "onResponse: accGame = null ");
        }

        if (defaultEnableAccGames != null && defaultEnableAccGames.size() > 0) {
            for (String game : defaultEnableAccGames) {
                Logger.d(TAG, "onResponse: defaultEnableAccGames = " + game);
            }
        } else {
            Logger.d(TAG, "onResponse: defaultEnableAccGames = null ");
        }

        Logger.d(TAG, "onResponse: mCheckAllPkgs = " + mCheckAllPkgs);
        if (mCheckPkgs != null && mCheckPkgs.size() > 0) {
            for (String pkg : mCheckPkgs) {
                Logger.d(TAG, "onResponse: mCheckPkgs = " + pkg);
            }
        } else {
            Logger.d(TAG, "onResponse: mCheckPkgs = null ");
        }

        ContentResolver contentResolver = mContext.getContentResolver();
        // On a full scan, checked packages the server did not return are deleted from the store.
        // Example: checked {a, b, c}, server lists {a}, so b and c are deleted. Without a readable
        // answer nothing is deleted.
        if (mCheckAllPkgs && accGames != null) {
            // Changes mCheckPkgs in place; on a full scan run() built this set itself, so no
            // caller's set is altered.
            mCheckPkgs.removeAll(accGames);

            if (mCheckPkgs != null && !mCheckPkgs.isEmpty()) {
                Logger.d(TAG, "onResponse: deleteGames");
                AccSwitch.deleteGames(contentResolver, mCheckPkgs);
            }
        }


        if (accGames != null) {
            Log.d(TAG, "onResponse: 1");
            // Default switches are written for the returned games on both full and partial scans.
            AccSwitch.setPackagesDefaultSwitch(contentResolver, accGames, defaultEnableAccGames);
            // Add broadcasts are sent only when specific packages were checked.
            if (!mCheckAllPkgs) {
                for (String pkg : accGames) {
                    Intent intent = new Intent("com.obbedex.acc.ACTION_ADD_ACC_PACKAGE");
                    intent.setData(Uri.parse("package:" + pkg));
                    // Restricted to this app's own package, where AppReceiver turns each broadcast
                    // into an add callback.
                    intent.setPackage(mContext.getPackageName());
                    mContext.sendBroadcast(intent);

                }
                if (accGames.size() > 0) {
                    Log.d(TAG, "onResponse: 2 accGames size = " + accGames.size());
                } else
                    Log.d(TAG, "onResponse: 2 accGames size = null ");

                if (defaultEnableAccGames != null && defaultEnableAccGames.size() > 0) {
                    Log.d(TAG, "onResponse: 2 defaultEnableAccGames size = " + defaultEnableAccGames.size());
                } else
                    Log.d(TAG, "onResponse: 2 defaultEnableAccGames size = null ");
                Log.d(TAG, "onResponse: 2");
                if (defaultEnableAccGames != null) {
                    for (String pkg : defaultEnableAccGames) {
                        Log.d(TAG, "onResponse: 2.1 mContext = " + mContext);
                        Intent intent = new Intent("com.obbedex.acc.ACTION_ADD_ACC_PACKAGE_DEFAULT");
                        intent.setData(Uri.parse("package:" + pkg));
                        intent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(intent);
                    }
                }

                Log.d(TAG, "onResponse: 3");
            }
        }
        // Runs after any answer, readable or not; when run() found no packages no request is sent,
        // so neither this callback nor the failure event fires.
        if (mCallback != null) {
            mCallback.run();
        }
    }

    @Override
    public void run() {
        Logger.d(TAG, "run: ");
        if (mCheckPkgs == null) {
            // A null set means a full scan of packages across all users; with none installed the
            // set stays null but the scan is still marked full.
            List<PackageInfo> packages = PackageUtils.getPackagesByAllUser(mContext.getPackageManager());
            if (!packages.isEmpty()) {
                mCheckPkgs = new ArraySet<>();
                int size = packages.size();
                for (int i = 0; i < size; i++) {
                    mCheckPkgs.add(packages.get(i).packageName);
                }
            }
            mCheckAllPkgs = true;
        }

        if (mCheckPkgs != null && !mCheckPkgs.isEmpty()) {
            Logger.d(TAG, "run: net call");
            // enqueue returns at once; onResponse or onFailure later runs on an OkHttp thread.
            RequestManager.getOkHttpClient().newCall(CheckGamesAccRequest.build(mCheckPkgs)).enqueue(this);
        }
    }

    public void setCallback(Runnable callback) {
        mCallback = callback;
    }
}
