/*
 * Carries one public isRunning flag, which the constructor sets.
 */
package com.netease.uuromsdk.event;

public class ProxyRunningEvent {
    public boolean isRunning;

    public ProxyRunningEvent(boolean isRunning) {
        this.isRunning = isRunning;
    }
}
