/*
 * Converts density-independent pixels to pixels for the context's display.
 */
package com.netease.ps.framework.utils;

import android.content.Context;

/**
 * Converts sizes for the screen the context shows on.
 */
public class DisplayUtils {
    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
