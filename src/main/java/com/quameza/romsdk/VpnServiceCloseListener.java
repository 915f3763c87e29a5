package com.quameza.romsdk;

public interface VpnServiceCloseListener {


    /**
     * status distinguishes active closing, passive closing and the VPN being revoked.
     */
    void onClose(RomSdkCode.Close status);
}
