/*
 * Supplies a device identifier computed once under the class lock and then cached: the
 * secure-settings ANDROID_ID, or a random UUID kept in default shared preferences under "uuid"
 * when that value is rejected, prefixed with "uuromsdk:". The cache holds the prefixed string, so
 * the prefix is added once.
 */
package com.netease.uuromsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.netease.ps.framework.utils.ValidationUtils;

import java.util.UUID;

public class DeviceIdProvider {
    private static String deviceId;

    @SuppressLint("HardwareIds")
    synchronized public static String getDeviceId() {
        if (deviceId != null)
            return deviceId;
        deviceId = Settings.Secure.getString(
                requireContext().getContentResolver(),
                Settings.Secure.ANDROID_ID
        );
        // Rejected when null, empty, equal to the fixed string listed here, or under 15
        // characters, so a 14-character id falls back to the stored UUID.
        if (deviceId == null
                || deviceId.equals("")
                || deviceId.equals("9774d56d682e549c")
                || deviceId.length() < 15
                ) {
            deviceId = loadOrCreateUuid();
        }

        deviceId = "uuromsdk:" + deviceId;
        return deviceId;
    }

    private static Context requireContext() {
        return AppContext.getContext();
    }

    private static String loadOrCreateUuid() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String uuid = pref.getString("uuid", null);
        if (ValidationUtils.allStringsNotEmpty(uuid))
            return uuid;
        uuid = UUID.randomUUID().toString();
        pref.edit().putString("uuid", uuid).apply();
        return uuid;
    }
}
