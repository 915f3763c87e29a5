/*
 * Returns the SIM operator code from the shared app context's telephony service, or null when that
 * service is unavailable.
 */
package com.netease.uuromsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;


public class TelephonyUtils {

    public static String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getSimOperator();
        }
        return null;
    }
}
