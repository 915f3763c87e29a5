/*
 * Drops clicks that arrive within an interval of the last accepted click, 800 ms unless given, and
 * passes only accepted clicks to onViewClick.
 */
package com.ps.framework.view;

import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;

import com.ps.framework.utils.DebugUtils;

/**
 * <p>
 * 防止短时间多次点击
 */
public abstract class OnViewClickListener implements View.OnClickListener {

    private static final long INTERVAL = 800;//间隔
    private long lastClickTime = 0;
    private long mInterval = INTERVAL;


    public OnViewClickListener(int interval) {
        mInterval = interval;
    }

    public OnViewClickListener() {
    }

    protected abstract void onViewClick(@NonNull View v);

    @Override
    public void onClick(@NonNull View v) {
        // Elapsed time since boot is unaffected by wall-clock changes.
        if (SystemClock.elapsedRealtime() - lastClickTime < mInterval) {
            DebugUtils.log("No more than " + mInterval + " milliseconds since last click, skip local click");
            return;
        }
        // Only accepted clicks move the timestamp: with 800 ms, clicks at 1000, 1500 and 1900 run,
        // skip, run.
        lastClickTime = SystemClock.elapsedRealtime();

        onViewClick(v);
    }
}
