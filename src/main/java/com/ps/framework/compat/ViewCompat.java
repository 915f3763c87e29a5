/*
 * Chooses setBackground or the older setBackgroundDrawable based on VersionUtils.v16AndAbove, so
 * callers use one call on every platform level.
 */
package com.ps.framework.compat;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.ps.framework.utils.VersionUtils;

public class ViewCompat {

    public static void setBackground(View view, Drawable drawable) {
        if(VersionUtils.v16AndAbove()) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
