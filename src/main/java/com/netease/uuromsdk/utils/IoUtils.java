/*
 * Closes a resource during cleanup without letting an IOException escape.
 */
package com.netease.uuromsdk.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    /**
     * Closes c if it is not null and ignores what closing throws.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            // Only IOException is swallowed; a RuntimeException from close still propagates.
            c.close();
        } catch (IOException ignored) {
        }
    }
}
