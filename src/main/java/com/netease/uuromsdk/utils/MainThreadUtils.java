/*
 * Runs work on the main thread.
 */
package com.netease.uuromsdk.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtils {
    /**
     * Runs r at once on the main thread, otherwise posts it there.
     */
    public static void runOnMainThread(Runnable r) {
        // On the main thread r has finished before this returns; from any other thread it runs
        // later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
