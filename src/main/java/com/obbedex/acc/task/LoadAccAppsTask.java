/*
 * Loads the map of accelerated package names to their acc times from a content provider on a
 * background thread, then passes that map and an expiry flag to a dialog. doInBackground first
 * asks AccMsgHandler whether the service is available. If the service has expired, or the context
 * is gone, it returns an empty map without querying. The expiry flag is a field written in
 * doInBackground and read in onPostExecute, which AsyncTask runs on the main thread afterwards.
 * Context and dialog are both held weakly, so the task does not keep them alive.
 */
package com.obbedex.acc.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.obbedex.acc.AccMsgHandler;
import com.obbedex.acc.persistence.Accs;
import com.obbedex.acc.ui.AccDialog;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 查询是否存在加速过的App列表
 */
public class LoadAccAppsTask extends AsyncTask<Void, Void, Map<String, Long>> {

    private final WeakReference<Context> contextRef;
    private final WeakReference<AccDialog> mDialogRef;

    /**
     * Starts true, so a null or collected context is reported to the dialog as expired, together
     * with an empty map.
     */
    private boolean accExpired = true;

    public LoadAccAppsTask(Context context, AccDialog dialog) {
        if (context != null) {
            // Holding the application context rather than the caller's context keeps the weak
            // reference from pointing at a short-lived Activity. With no context, contextRef stays
            // null, and doInBackground checks for that.
            Context appContext = context.getApplicationContext();
            contextRef = new WeakReference<>(appContext);
        } else {
            contextRef = null;
        }
        mDialogRef = new WeakReference<>(dialog);
    }

    public static void post(Context context, AccDialog dialog) {
        // Exceptions while building or starting the task are printed and swallowed, so the caller
        // gets no failure signal.
        try {
            new LoadAccAppsTask(context, dialog).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Map<String, Long> doInBackground(Void... voids) {
        Context context = null;
        if (contextRef != null) {
            context = contextRef.get();
            if (context != null) {
                int availableState = AccMsgHandler.getAccAvailableState(context);
                accExpired = AccMsgHandler.isAccServiceExpired(availableState);
            }
        }
        Map<String, Long> accMap = new ArrayMap<>();
        if (context != null && !accExpired) {
            try {
                Cursor cursor = context.getContentResolver()
                        .query(Accs.Impl.ACC_URI, null, null, null, null);
                if (cursor != null) {
                    int pkgIdx = cursor.getColumnIndex("package");
                    // getColumnIndex gives -1 for a missing acc_time column, and then every
                    // package is stored with time 0.
                    int timeIdx = cursor.getColumnIndex("acc_time");
                    while (cursor.moveToNext()) {
                        String pkgName = cursor.getString(pkgIdx);
                        long accTime = 0;
                        if (timeIdx != -1) {
                            accTime = cursor.getLong(timeIdx);
                        }
                        // Rows with a null or empty package are dropped. A package that appears
                        // twice keeps the time from its last row, because put overwrites.
                        if (!TextUtils.isEmpty(pkgName)) {
                            accMap.put(pkgName, accTime);
                        }
                    }
                    cursor.close();
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return accMap;
    }

    @Override
    protected void onPostExecute(Map<String, Long> accAppList) {
        if (mDialogRef == null) {
            return;
        }
        final AccDialog dialog = mDialogRef.get();
        // The result is discarded if the dialog was collected or dismissed while the query ran.
        if (dialog != null && dialog.isShowing()) {
            dialog.onAccsLoaded(accExpired, accAppList);
        }
    }
}
