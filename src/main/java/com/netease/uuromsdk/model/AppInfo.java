/*
 * Holds the package name of an installed app.
 */
package com.netease.uuromsdk.model;

import android.content.pm.ApplicationInfo;

/**
 * An installed app, as UUKit matches it against the games of the server.
 */
public class AppInfo {
    public String packageName;

    public AppInfo(ApplicationInfo info) {
        // Only the package name is copied from ApplicationInfo.
        packageName = info.packageName;
    }
}
