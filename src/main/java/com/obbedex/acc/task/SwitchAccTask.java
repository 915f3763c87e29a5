/*
 * Turns acceleration on or off for one package, on a background thread, by calling
 * AccSwitch.enable or disable with the given time. post returns early on a null context or
 * resolver. It captures the resolver once, when the task is posted, and the worker thread uses
 * that resolver later.
 */
package com.obbedex.acc.task;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obbedex.acc.persistence.AccSwitch;

public class SwitchAccTask extends AsyncTask<Void, Void, Void> {

    private final ContentResolver mResolver;
    private final String mPackageName;
    private final long mAccTime;
    private final boolean mEnable;

    public SwitchAccTask(ContentResolver resolver, boolean enable, String packageName, long accTime) {
        mResolver = resolver;
        mEnable = enable;
        mPackageName = packageName;
        mAccTime = accTime;
    }

    public static void post(Context context, String packageName, boolean enable, long accTime) {
        if (context == null) return;
        try {
            final ContentResolver resolver = context.getContentResolver();
            if (resolver == null) return;
            new SwitchAccTask(resolver, enable, packageName, accTime).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // An empty package name writes nothing. Exceptions from AccSwitch are printed and
            // swallowed, so the task always finishes with null.
            if (!TextUtils.isEmpty(mPackageName)) {
                if (mEnable) {
                    AccSwitch.enable(mResolver, mPackageName, mAccTime);
                } else {
                    AccSwitch.disable(mResolver, mPackageName, mAccTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
