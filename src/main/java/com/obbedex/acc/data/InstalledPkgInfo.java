/*
 * Pairs an installed package's PackageInfo with its package name, display name and user id, and
 * holds the icon only weakly so the drawable can be collected.
 */
package com.obbedex.acc.data;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class InstalledPkgInfo {
    public final PackageInfo packageInfo;
    public final String packageName;
    public final String appName;
    public final int multiUserId;
    public final WeakReference<Drawable> iconDrawableRes;

    public InstalledPkgInfo(PackageInfo packageInfo, String packageName, String appName, int multiUserId, Drawable iconDrawable) {
        this.packageInfo = packageInfo;
        this.packageName = packageName;
        this.appName = appName;
        this.multiUserId = multiUserId;
        this.iconDrawableRes = new WeakReference<>(iconDrawable);
    }

    /**
     * After this call, iconDrawableRes.get() returns null, the same as once the icon has been
     * collected.
     */
    public void clearIconDrawable() {
        this.iconDrawableRes.clear();
    }
}
