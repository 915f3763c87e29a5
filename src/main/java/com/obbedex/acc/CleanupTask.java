/*
 * Deletes all stored package switches on an AsyncTask worker thread, using a resolver taken when
 * the task is built.
 */
package com.obbedex.acc;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.obbedex.acc.persistence.PackageSwitchDao;

public class CleanupTask extends AsyncTask<Void, Void, Void> {
    ContentResolver resolver;

    public CleanupTask(Context context) {
        this.resolver = context.getContentResolver();
    }

    @Override
    protected Void doInBackground(Void... params) {
        PackageSwitchDao.deleteAll(resolver);
        return null;
    }
}
