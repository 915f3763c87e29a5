/*
 * Null-tolerant equality: true for two nulls or when a.equals(b); a null a equals only null.
 */
package com.netease.uuromsdk.utils;

public class ObjectUtils {
    public static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
