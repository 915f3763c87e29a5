/*
 * Declares native entry points provided by the "divider" library. loadInnerSo loads that library
 * through ReLinker with the app context, and it must run before any native method is called.
 */
package com.netease.uuromsdk.utils;

import com.getkeepsafe.relinker.ReLinker;

public class NativeUtils {
    public static final int SO_VERSION_CODE = 114;

    public static native String getAbi();

    public static native String getNativeAPI(String key_api, String package_name, String key_api_version);

    public static native int getVersionCode();

    public static void loadInnerSo() {
        ReLinker.loadLibrary(AppContext.getContext(), "divider");
    }
}
