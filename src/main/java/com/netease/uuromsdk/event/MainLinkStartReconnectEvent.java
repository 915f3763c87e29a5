/*
 * Carries one BoostProxy reference, stored as given in proxyModel.
 */
package com.netease.uuromsdk.event;

import com.netease.uuromsdk.vpn.BoostProxy;

public class MainLinkStartReconnectEvent {
    public BoostProxy proxyModel;

    public MainLinkStartReconnectEvent(BoostProxy boostProxy) {
        proxyModel = boostProxy;
    }
}
