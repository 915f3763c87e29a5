package com.netease.uuromsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.uuromsdk.common.AppContextHolder;

public class TelephonyUtils {

    /**
     * Returns the SIM operator code from TelephonyManager, or null when the service cannot be
     * obtained.
     */
    public static String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) AppContextHolder.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getSimOperator();
        }
        return null;
    }
}
