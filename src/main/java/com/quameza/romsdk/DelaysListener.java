/*
 * Receives a delay value together with a RomSdkCode.Boost status and message.
 */
package com.quameza.romsdk;

public interface DelaysListener {

    void onResponse(RomSdkCode.Boost code, int delay, String msg);
}
