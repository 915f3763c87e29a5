/*
 * No-argument callback for when the VPN has been closed.
 */
package com.netease.uuromsdk;

/**
 * 关闭VPN回调
 */
public interface VpnServiceCloseListener {
    public void onResponse();
}
