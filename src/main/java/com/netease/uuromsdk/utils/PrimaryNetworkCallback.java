package com.netease.uuromsdk.utils;

import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Keeps NetworkBinder.vpnNetwork at the last network this callback reported available.
 */
final class PrimaryNetworkCallback extends ConnectivityManager.NetworkCallback {

    @Override
    public void onAvailable(Network network) {
        NetworkBinder.vpnNetwork = network;
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        NetworkBinder.vpnNetwork = null;
    }

    @Override
    public void onLost(Network network) {
        NetworkBinder.vpnNetwork = null;
    }

    @Override
    public void onUnavailable() {
        NetworkBinder.vpnNetwork = null;
    }
}
