/*
 * Asks the server which packages can be accelerated and stores the answer through
 * PackageSwitchDao. run builds the package set, taking the device's user packages when none were
 * given, and enqueues the check with itself as the OkHttp callback. onResponse then updates
 * storage and, for a set the caller gave, broadcasts each accelerated package. The optional
 * callback runs after both the failure path and the response path.
 */
package com.obbedex.acc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.util.ArraySet;

import com.obbedex.acc.request.Api;
import com.obbedex.acc.request.CheckGamesAccRequest;
import com.obbedex.acc.request.RequestManager;
import com.obbedex.acc.persistence.PackageSwitchDao;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageSyncTask implements Runnable, Callback {

    private Runnable callback;

    private Context context;
    /**
     * When left null, the user packages are read from the package manager at run time and
     * useInstalled becomes true.
     */
    private Set<String> packages = null;

    private boolean useInstalled = false;

    public PackageSyncTask(Context context, Set<String> packages) {
        this.context = context.getApplicationContext();
        this.packages = packages;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        Set<String> accelerateList = null;
        Set<String> defaultEnableList = null;

        try {
            JSONObject data = CheckGamesAccRequest.parseResponse(response.body().string());
            accelerateList = CheckGamesAccRequest.getAccPkgs(data);
            // Default-enabled packages are read only on assistant ROM builds; elsewhere null is
            // passed to applyPackageSwitches.
            if (BuildFlags.assistantRom) {
                defaultEnableList = CheckGamesAccRequest.getDefaultEnablePkgs(data);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Api.ApiError e) {
            e.printStackTrace();
        }
        finally {
            response.close();
        }

        ContentResolver cr = context.getContentResolver();
        // After removeAll, packages holds only what the server did not list. Those are deleted
        // from storage. Without a readable answer nothing is deleted.
        if (useInstalled && accelerateList != null) {
            packages.removeAll(accelerateList);
            if (packages != null && !packages.isEmpty()) {
                PackageSwitchDao.deletePackages(cr, packages);
            }
        }
        if (accelerateList != null) {
            PackageSwitchDao.applyPackageSwitches(cr, accelerateList, defaultEnableList);

            // send broadcast.
            if (!useInstalled) {
                for (String p : accelerateList) {
                    Intent intent = new Intent("com.obbedex.acc.ACTION_ADD_ACC_PACKAGE");
                    intent.setData(Uri.parse("package:" + p));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }
        }
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public void run() {
        if (packages == null) {
            List<PackageInfo> installedPackages = PackageFilter.getUserPackages(context.getPackageManager());
            if (installedPackages != null && !installedPackages.isEmpty()) {
                packages = new ArraySet<String>();
                for (int i = 0, N = installedPackages.size(); i < N; i++) {
                    packages.add(installedPackages.get(i).packageName);
                }
            }
            useInstalled = true;
        }
        // If no user packages are found, no request is made and the callback is not run.
        if (packages == null || packages.isEmpty()) {
            return;
        }
        Call call = RequestManager.getOkHttpClient().newCall(CheckGamesAccRequest.build(packages));
        // enqueue runs the request on OkHttp's threads, so onResponse, onFailure and the callback
        // all run off the calling thread.
        call.enqueue(this);
    }

}
