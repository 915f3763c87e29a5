/*
 * Network callback that publishes the Wi-Fi Network into a static field of NetworkBinder.
 */
package com.netease.uuromsdk.utils;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Keeps NetworkBinder.wifiNetwork at the last network this callback reported available.
 */
final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {

    @Override
    public void onAvailable(Network network) {
        NetworkBinder.wifiNetwork = network;
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        // Clears the field on any losing, lost or unavailable report without checking which
        // network it names; onLosing clears it while the network may still carry traffic.
        NetworkBinder.wifiNetwork = null;
    }

    @Override
    public void onLost(Network network) {
        NetworkBinder.wifiNetwork = null;
    }

    @Override
    public void onUnavailable() {
        NetworkBinder.wifiNetwork = null;
    }
}
