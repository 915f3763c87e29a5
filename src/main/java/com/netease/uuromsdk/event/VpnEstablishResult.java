/*
 * Carries one public isSuccess flag, which the constructor sets.
 */
package com.netease.uuromsdk.event;

public class VpnEstablishResult {
    public boolean isSuccess;

    public VpnEstablishResult(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
