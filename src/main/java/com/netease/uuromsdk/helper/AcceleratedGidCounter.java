package com.netease.uuromsdk.helper;

import com.netease.uuromsdk.vpn.ProxyManage;

public class AcceleratedGidCounter {
    public int countAcceleratedGids() {
        return ProxyManage.getAcceleratedGids().size();
    }
}
