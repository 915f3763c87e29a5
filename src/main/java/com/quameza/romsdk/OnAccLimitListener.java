/*
 * Receives one of the four RomSdkCode.AccLimit limit reasons.
 */
package com.quameza.romsdk;

public interface OnAccLimitListener {

    void onAccLimit(RomSdkCode.AccLimit status);
}
