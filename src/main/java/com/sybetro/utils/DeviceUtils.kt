/*
 * Returns a device ID kept under the "uuid" key in default shared preferences, creating and
 * storing it on first use.
 */
package com.sybetro.utils

import android.preference.PreferenceManager
import android.text.TextUtils
import androidx.annotation.Keep
import java.util.UUID

/**
 * 设备信息相关的工具类.
 */
object DeviceUtils {
    private const val KEY_DEVICE_UUID = "uuid"

    @Keep
    @JvmStatic
    private fun getUUID(): String? {
        val sp = PreferenceManager.getDefaultSharedPreferences(Utils.getContext())

        var uuid = sp.getString(KEY_DEVICE_UUID, null)
        if (TextUtils.isEmpty(uuid)) {
            // Keeps characters 8 through 23 of the md5 output of a random UUID. If md5 yields
            // null, null is stored.
            uuid = Utils.md5(UUID.randomUUID().toString())?.substring(8, 24)
            sp.edit().putString(KEY_DEVICE_UUID, uuid).apply()
        }
        return uuid
    }
}
