/*
 * Fixed build constants with one shared instance and a private constructor. These static final
 * constants are inlined into classes that use them, so changing one requires recompiling those
 * callers.
 */
package com.quameza.romsdk.internal.model;

import org.jetbrains.annotations.NotNull;

public final class SdkBuildConfig {
    public static final boolean DEBUG = false;

    @NotNull
    public static final String VERSION_NAME = "2.5.0.20231026";
    public static final long VERSION_CODE = 239L;


    @NotNull
    public static final String BUILD_TYPE = "release";

    @NotNull
    public static final SdkBuildConfig INSTANCE = new SdkBuildConfig();

    private SdkBuildConfig() {
    }
}
