package com.netease.ps.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {
    /**
     * safely start activity, validate input intent and catch exception
     *
     * @param context context use to start activity
     * @param intent the intent to start
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        // Returns false without starting anything when no activity matches, so startActivity is
        // not reached for unresolvable intents.
        if (!canResolveIntent(context, intent)) {
            return false;
        }

        try {
            context.startActivity(intent);
        }
        catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *  validate whether the intent can be resolved
     *
     * @param context context use to validate
     * @param intent intent to validate
     * @return true if intent can be resolved. always return false when intent is null
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        // A null intent gives false before the package manager is queried.
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        return !resolveInfoList.isEmpty();
    }
}
