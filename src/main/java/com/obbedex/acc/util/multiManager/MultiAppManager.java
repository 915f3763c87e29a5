/*
 * Launches an installed app's entry activity inside a given Android user by reaching hidden
 * framework methods through reflection. launchAppAsUser first resolves a launch intent for that
 * user, preferring an INFO-category activity and falling back to a LAUNCHER one. It then asks
 * MultiUserManager to make sure the user is running before starting the activity as that user.
 * Resolution or reflection failures are printed and end the launch silently, so callers get no
 * signal of success.
 */
package com.obbedex.acc.util.multiManager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MultiAppManager {

    private final Context mContext;

    private final MultiUserManager mMultiUserManager;

    public MultiAppManager(Context context) {
        // Keeps the application context, which is also the object startActivityAsUser is invoked
        // on later.
        mContext = context.getApplicationContext();
        mMultiUserManager = new MultiUserManager(mContext);
    }

    @Nullable
    private Intent getLaunchIntentForPackageAsUser(@NonNull String packageName, int userId) {
        PackageManager pm = mContext.getPackageManager();
        Intent intentToResolve = null;
        Intent intent = null;
        List<ResolveInfo> ris = null;
        try {
            // 通过反射获取按用户查询Activity的方法
            Method queryIntentActivitiesAsUser = pm.getClass().getMethod("queryIntentActivitiesAsUser",
                    Intent.class, int.class, int.class);

            // Queries with flags 0 for the given userId; the INFO category is tried first, and the
            // LAUNCHER category only when that yields no activities.
            intentToResolve = new Intent(Intent.ACTION_MAIN);
            intentToResolve.addCategory(Intent.CATEGORY_INFO);
            intentToResolve.setPackage(packageName);
            ris = (List<ResolveInfo>) queryIntentActivitiesAsUser.invoke(pm, intentToResolve, 0, userId);

            // Otherwise, try to find a main launcher activity.
            if (ris == null || ris.size() <= 0) {
                // reuse the intent instance
                intentToResolve.removeCategory(Intent.CATEGORY_INFO);
                intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
                intentToResolve.setPackage(packageName);
                ris = (List<ResolveInfo>) queryIntentActivitiesAsUser.invoke(pm, intentToResolve, 0, userId);
            }
            // When neither query found an activity the method returns null and launchAppAsUser
            // starts nothing.
            if (ris == null || ris.size() <= 0) {
                return null;
            }
            // Copies the resolving intent and pins the first match as an explicit component;
            // NEW_TASK is needed because the start goes through an application context, not an
            // Activity.
            intent = new Intent(intentToResolve);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(ris.get(0).activityInfo.packageName, ris.get(0).activityInfo.name);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
        }
        // Also null when reflection fails, since intent is assigned only after a successful
        // resolution.
        return intent;
    }

    private void startActivityAsUser(@NonNull Intent intent, int userId) {
        // The activity starts only once the target user is known to be running or was started in
        // the background; otherwise the launch is dropped.
        if (!mMultiUserManager.startUserIfNeeded(userId)) {
            return;
        }
        try {
            Method startActivityAsUser = ContextWrapper.class.getMethod("startActivityAsUser",
                    Intent.class, UserHandle.class);
            // UserHandle(int) and ContextWrapper.startActivityAsUser are both reached by
            // reflection, and the call runs on the application context.
            UserHandle userHandle = UserHandle.class.getConstructor(int.class).newInstance(userId);
            startActivityAsUser.invoke(mContext, intent, userHandle);
        } catch (InstantiationException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void launchAppAsUser(String packageName, int userId) {
        if (packageName == null) {
            return;
        }
        Intent intent = getLaunchIntentForPackageAsUser(packageName, userId);
        if (intent != null) {
            startActivityAsUser(intent, userId);
        }
    }
}
