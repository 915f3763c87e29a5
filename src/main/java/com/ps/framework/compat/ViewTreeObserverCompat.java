/*
 * Removes a global layout listener with removeOnGlobalLayoutListener when VersionUtils.v16AndAbove
 * holds, or with the older removeGlobalOnLayoutListener otherwise. A null listener is passed
 * through as given.
 */
package com.ps.framework.compat;

import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;

import com.ps.framework.utils.VersionUtils;

public class ViewTreeObserverCompat {

    public static void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver, @Nullable ViewTreeObserver.OnGlobalLayoutListener victim) {
        if(VersionUtils.v16AndAbove()) {
            viewTreeObserver.removeOnGlobalLayoutListener(victim);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(victim);
        }
    }
}
