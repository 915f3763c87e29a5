/*
 * No-argument callback that VpnPermissionRequestListener.beforeRequest receives as a non-null
 * argument.
 */
package com.quameza.romsdk;

/**
 * 继续加速回调
 */
public interface BoostContinueCallback {

    void onContinue();
}
