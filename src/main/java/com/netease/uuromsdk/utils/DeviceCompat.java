/*
 * Reflection probes for vendor dual Wi-Fi features; each method prints and swallows reflection
 * failures and returns a fixed fallback. supportsDualWifi calls the system WifiManager's
 * supportDualWifi method by name, and getTransportExtWifi reads
 * NetworkCapabilities.TRANSPORT_EXTWIFI on vivo devices.
 */
package com.netease.uuromsdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;

import com.netease.ps.framework.utils.DeviceUtils;

public class DeviceCompat {
    private static final ComponentName vivoAbeComponent = new ComponentName(
            "com.vivo.abe",
            "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"
    );

    private static final ComponentName vivoAbeUiComponent = new ComponentName(
            "com.vivo.abeui",
            "com.vivo.abeui.highpower.ExcessivePowerManagerActivity"
    );

    public static boolean supportsDualWifi() {
        // AppContext.getContext sits outside the try, so calling this before AppContext.setContext
        // throws RuntimeException rather than returning false.
        WifiManager wifiManager = (WifiManager) AppContext
                .getContext()
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)
                ;
        if ( wifiManager == null ){
            return false;
        }
        try {
            // A missing method, an exception thrown by it, or a null result that fails to unbox
            // all reach the catch and yield false.
            return (boolean) Reflector.forObject(wifiManager)
                    .invokeByName("supportDualWifi")
                    .getTarget()
                    ;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int getTransportExtWifi() {
        if (DeviceUtils.isVivo()) {
            try {
                return (int) Reflector.forClass(NetworkCapabilities.class)
                        .getFieldValue("TRANSPORT_EXTWIFI")
                        .getTarget()
                        ;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Used when the device is not vivo or the field read failed; with the SDK values 0, 1, 2
        // and 4 this OR evaluates to 7.
        return NetworkCapabilities.TRANSPORT_CELLULAR
                | NetworkCapabilities.TRANSPORT_WIFI
                | NetworkCapabilities.TRANSPORT_BLUETOOTH
                | NetworkCapabilities.TRANSPORT_VPN
                ;
    }
}
