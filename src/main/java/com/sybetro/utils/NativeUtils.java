package com.sybetro.utils;

import androidx.annotation.Keep;

import com.getkeepsafe.relinker.ReLinker;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every native method needs the "divider2" library loaded through loadInnerSo first, or calling it
 * throws UnsatisfiedLinkError.
 */
@Keep
public final class NativeUtils {
    private NativeUtils() {
    }

    @NotNull
    public static final NativeUtils INSTANCE = new NativeUtils();

    @JvmStatic
    @Keep
    @Nullable
    public static native String getDeviceId();

    @JvmStatic
    @Keep
    @Nullable
    public static native String getDeviceName();

    @JvmStatic
    @Keep
    @Nullable
    public static native String getProperty(@NotNull String key);

    @JvmStatic
    @Keep
    public static native boolean checkBuildTags();

    @JvmStatic
    @Keep
    public static native boolean checkDeviceUidReadable();

    @JvmStatic
    @Keep
    public static native boolean checkDeviceRoot();

    @JvmStatic
    public static void loadInnerSo() {
        // ReLinker loads the library using the application context.
        ReLinker.loadLibrary(Utils.getContext(), "divider2");
    }

    @JvmStatic
    @Keep
    public static native int setSockOptTimeval(int fd, int level, int optname, long sec, long usec);

    @NotNull
    @JvmStatic
    @Keep
    public static native String getNativeAPI(@Nullable String method, @NotNull String service, @Nullable String data);
}
