package com.quameza.romsdk;

import androidx.annotation.NonNull;

public interface VpnPermissionRequestListener {

    /**
     * Runs before the VPN permission prompt; call callback.onContinue() to go on.
     */
    void beforeRequest(@NonNull BoostContinueCallback callback);
}
