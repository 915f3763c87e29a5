/*
 * Keeps one process-wide Context in a static field; setContext must run before any getContext
 * call, which throws RuntimeException while the field is null.
 */
package com.netease.uuromsdk.utils;

import android.content.Context;

public class AppContext {
    private static Context appContext;

    public static Context getContext() {
        if (appContext == null) {
            throw new RuntimeException("You should call setApplicationContext first");
        }
        return appContext;
    }

    public static void setContext(Context context) {
        appContext = context;
    }
}
