/*
 * Passes each debug message unchanged to the SDK's Logger.log.
 */
package com.ps.framework.utils;

import com.netease.ps.framework.utils.Logger;

/**
 * Debug lines of the framework classes, written through the SDK's Logger.
 */
public class DebugUtils {
    public static void log(String msg) {
        Logger.log(msg);
    }
}
