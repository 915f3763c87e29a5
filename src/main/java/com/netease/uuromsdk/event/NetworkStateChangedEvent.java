/*
 * Carries one public flag telling whether the network is available.
 */
package com.netease.uuromsdk.event;

public class NetworkStateChangedEvent {
    public boolean isNetworkAvailable;

    public NetworkStateChangedEvent(boolean isNetworkAvailable) {
        this.isNetworkAvailable = isNetworkAvailable;
    }
}
