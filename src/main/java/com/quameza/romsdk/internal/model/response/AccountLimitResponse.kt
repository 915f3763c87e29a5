/*
 * Parses the limit_status field as a Gson response, treats statuses 0 through 3 as valid, and maps
 * a status to a RomSdkCode.AccLimit value through its companion.
 */
package com.quameza.romsdk.internal.model.response

import com.quameza.romsdk.RomSdkCode
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public data class AccountLimitResponse internal constructor(
    @SerializedName("limit_status")
    @Expose
    public val limitStatus: Int
) : NetworkResponse() {
    override val isValid: Boolean
        get() = limitStatus in 0..3
    public companion object {

        @JvmStatic
        public fun toSdkCode(limitStatus: Int): RomSdkCode.AccLimit {
            // Status 0 (LIMIT_STATUS_DEFAULT) is not matched here, so it yields
            // LIMIT_STATUS_UNKNOWN, as does any value outside 1..3.
            return when (limitStatus) {
                LIMIT_STATUS_ACCOUNT_REVOKED -> RomSdkCode.AccLimit.LIMIT_STATUS_ACCOUNT_REVOKED
                LIMIT_STATUS_LOGIN_REQUIRED -> RomSdkCode.AccLimit.LIMIT_STATUS_LOGIN_REQUIRED
                LIMIT_STATUS_VIP_REQUIRED -> RomSdkCode.AccLimit.LIMIT_STATUS_VIP_REQUIRED
                else -> RomSdkCode.AccLimit.LIMIT_STATUS_UNKNOWN
            }
        }

        public const val LIMIT_STATUS_ACCOUNT_REVOKED: Int = 1
        public const val LIMIT_STATUS_DEFAULT: Int = 0
        public const val LIMIT_STATUS_LOGIN_REQUIRED: Int = 2
        /**
         * Private, so only code inside this class can use it; toSdkCode still matches on it.
         */
        private const val LIMIT_STATUS_VIP_REQUIRED: Int = 3
    }
}
