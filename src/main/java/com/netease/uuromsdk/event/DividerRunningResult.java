/*
 * Carries one public isRunning flag, which the constructor sets.
 */
package com.netease.uuromsdk.event;

public class DividerRunningResult {
    public boolean isRunning;

    public DividerRunningResult(boolean isRunning) {
        this.isRunning = isRunning;
    }
}
