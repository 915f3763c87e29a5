/*
 * Network callback that publishes the external Wi-Fi Network into a static field of NetworkBinder.
 */
package com.netease.uuromsdk.utils;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Keeps NetworkBinder.extWifiNetwork at the last network this callback reported available.
 */
final class ExtWifiNetworkCallback extends ConnectivityManager.NetworkCallback {

    @Override
    public void onAvailable(Network network) {
        NetworkBinder.extWifiNetwork = network;
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        // Clears the field on any losing, lost or unavailable report without checking which
        // network it names; onLosing clears it while the network may still carry traffic.
        NetworkBinder.extWifiNetwork = null;
    }

    @Override
    public void onLost(Network network) {
        NetworkBinder.extWifiNetwork = null;
    }

    @Override
    public void onUnavailable() {
        NetworkBinder.extWifiNetwork = null;
    }
}
