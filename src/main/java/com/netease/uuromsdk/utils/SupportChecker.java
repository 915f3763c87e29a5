/*
 * Reports support unconditionally; isSupported always returns true.
 */
package com.netease.uuromsdk.utils;

public class SupportChecker {
    static public boolean isSupported()
    {
        return true;
    }
}
