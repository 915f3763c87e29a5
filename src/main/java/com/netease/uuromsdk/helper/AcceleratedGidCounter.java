/*
 * Counts the entries in ProxyManage's accelerated gid collection at call time.
 */
package com.netease.uuromsdk.helper;

import com.netease.uuromsdk.vpn.ProxyManage;

public class AcceleratedGidCounter {
    public int count() {
        return ProxyManage.getAcceleratedGids().size();
    }
}
