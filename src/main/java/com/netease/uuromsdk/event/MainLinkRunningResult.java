/*
 * Carries success and reconnect flags plus an optional error code.
 */
package com.netease.uuromsdk.event;

public class MainLinkRunningResult {
    public boolean isReconnect;
    public boolean isSuccess;
    /**
     * Boxed so that it can be null, and the two-argument constructor leaves it null.
     */
    public Integer error;

    public MainLinkRunningResult(boolean isSuccess, boolean isReconnect) {
        this(isSuccess, isReconnect, null);
    }

    public MainLinkRunningResult(boolean isSuccess, boolean isReconnect, Integer error) {
        this.isSuccess = isSuccess;
        this.isReconnect = isReconnect;
        this.error = error;
    }
}
