/*
 * Holds the account limit status that Gson reads from the limit_status field and treats only
 * statuses 0 through 3 as valid. Its companion offers two mappings: one turns a status into a
 * plain integer code, the other into a RomSdkCode.AccLimit value.
 */
package com.quameza.romsdk.internal.model.response

import com.quameza.romsdk.RomSdkCode
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public data class AccLimitResponse internal constructor(
    @SerializedName("limit_status")
    @Expose
    public val limitStatus: Int
) : NetworkResponse() {
    /**
     * Any status outside 0..3, such as -1 or 4, makes the response invalid.
     */
    override val isValid: Boolean
        get() = limitStatus in 0..3

    public companion object {
        public const val LIMIT_STATUS_ACCOUNT_REVOKED: Int = 1
        public const val LIMIT_STATUS_DEFAULT: Int = 0
        public const val LIMIT_STATUS_LOGIN_REQUIRED: Int = 2
        public const val LIMIT_STATUS_VIP_REQUIRED: Int = 3

        @JvmStatic
        public fun toAccCode(limitStatus: Int): Int {
            // Statuses 1, 2 and 3 map to 9, 10 and 11, while 0 and any other value fall to 8.
            return when (limitStatus) {
                LIMIT_STATUS_ACCOUNT_REVOKED -> 9
                LIMIT_STATUS_LOGIN_REQUIRED -> 10
                LIMIT_STATUS_VIP_REQUIRED -> 11
                else -> 8
            }
        }

        @JvmStatic
        public fun toRomSdkCode(limitStatus: Int): RomSdkCode.AccLimit {
            return when (limitStatus) {
                LIMIT_STATUS_ACCOUNT_REVOKED -> RomSdkCode.AccLimit.LIMIT_STATUS_ACCOUNT_REVOKED
                LIMIT_STATUS_LOGIN_REQUIRED -> RomSdkCode.AccLimit.LIMIT_STATUS_LOGIN_REQUIRED
                LIMIT_STATUS_VIP_REQUIRED -> RomSdkCode.AccLimit.LIMIT_STATUS_VIP_REQUIRED
                else -> RomSdkCode.AccLimit.LIMIT_STATUS_UNKNOWN
            }
        }
    }
}
