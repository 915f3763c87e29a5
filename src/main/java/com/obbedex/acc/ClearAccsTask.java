/*
 * Clears every acceleration entry in the AccSwitch store on a background thread, using the
 * resolver taken at construction.
 */
package com.obbedex.acc;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.obbedex.acc.persistence.AccSwitch;

public class ClearAccsTask extends AsyncTask<Void, Void, Void> {
    ContentResolver contentResolver;

    public ClearAccsTask(Context context) {
        this.contentResolver = context.getContentResolver();
    }
    @Override
    protected Void doInBackground(Void... voids) {
        AccSwitch.clearAllAccs(contentResolver);
        return null;
    }
}
