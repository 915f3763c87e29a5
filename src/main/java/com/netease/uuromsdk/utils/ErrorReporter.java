/*
 * Accepts a Throwable and discards it; report's body only returns.
 */
package com.netease.uuromsdk.utils;

public class ErrorReporter {
    public static void report(Throwable t) {
        return;
    }
}
