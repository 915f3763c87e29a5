/*
 * Declares static JNI entry points into the "divider2" native library. They cover device id and
 * name, property lookup, build-tag, UID and root checks, socket timeouts and a generic
 * getNativeAPI call. loadInnerSo must run first, because calling a native method before its
 * library is loaded throws UnsatisfiedLinkError.
 */
package com.sybetro.utils;

import androidx.annotation.Keep;

import com.getkeepsafe.relinker.ReLinker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public final class NativeUtils {
    private NativeUtils() {
    }

    @NotNull
    public static final NativeUtils INSTANCE = new NativeUtils();

    @Keep
    @Nullable
    public static native String getDeviceId();

    @Keep
    @Nullable
    public static native String getDeviceName();

    @Keep
    @Nullable
    public static native String getProperty(@NotNull String key);

    @Keep
    public static native boolean checkBuildTags();

    @Keep
    public static native boolean checkDeviceUidReadable();

    @Keep
    public static native boolean checkDeviceRoot();

    public static void loadInnerSo() {
        // Gets the Application context from Utils.getContext, so it throws IllegalStateException
        // if that reflection fails.
        ReLinker.loadLibrary(Utils.getContext(), "divider2");
    }

    /**
     * sec and usec together form a timeval for the given socket option on fd.
     */
    @Keep
    public static native int setSockOptTimeval(int fd, int level, int optname, long sec, long usec);

    @NotNull
    @Keep
    public static native String getNativeAPI(@Nullable String method, @NotNull String service, @Nullable String data);
}
