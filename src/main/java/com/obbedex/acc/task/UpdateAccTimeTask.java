/*
 * Writes a new acc time for one package through AccSwitch.updateAccTime on a background thread.
 * The context is looked up only when the task runs; if it has been collected by then, the update
 * is silently skipped. An empty package name is skipped too.
 */
package com.obbedex.acc.task;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obbedex.acc.persistence.AccSwitch;

import java.lang.ref.WeakReference;

public class UpdateAccTimeTask extends AsyncTask<Void, Void, Void> {

    private final String mPackageName;
    private final long mAccTime;
    private final WeakReference<Context> contextWeakReference;

    public UpdateAccTimeTask(Context context, String packageName, long accTime) {
        // The context passed in is referenced as given, not as its application context, so an
        // Activity passed here can be collected before the task runs.
        contextWeakReference = new WeakReference<>(context);
        mPackageName = packageName;
        mAccTime = accTime;
    }

    public static void post(Context context, String packageName, long accTime) {
        try {
            new UpdateAccTimeTask(context, packageName, accTime).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Any failure during the update is printed and swallowed, and the task still returns null.
        try {
            Context context = contextWeakReference.get();
            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                if (resolver != null && !TextUtils.isEmpty(mPackageName)) {
                    AccSwitch.updateAccTime(resolver, mPackageName, mAccTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
