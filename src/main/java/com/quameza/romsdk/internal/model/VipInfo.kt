/*
 * Holds the VIP expiry time, last recharge time and status code. The status is compared with the
 * ordinals of RomSdkCode.VipStatus.
 */
package com.quameza.romsdk.internal.model

import com.quameza.romsdk.RomSdkCode.VipStatus
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ps.framework.network.Validatable

data class VipInfo(
        // 会员VIP到期时间
        @Expose
        @SerializedName("expire_time")
        val expire: Long,
        // 上次充值时间
        @Expose
        @SerializedName("last_recharge_time")
        val lastRechargeTime: Long, // 上次充值时间
        @Expose
        @SerializedName("vip_status")
        val vipStatus: Int// 和 RomSdkCode.VipStatus 各个类型对应
) : Validatable {
    fun isPayVipAvailable(): Boolean {
        // Both the active and the expiring paid states count as available.
        return (vipStatus == VipStatus.VIP_STATUS_VIP.ordinal
                || vipStatus == VipStatus.VIP_STATUS_VIP_EXPIRING.ordinal)
    }

    fun isTrialVipAvailable(): Boolean {
        return vipStatus == VipStatus.VIP_STATUS_TRIAL.ordinal
    }

    override fun isValid(): Boolean {
        // The range is inclusive, so any code from the NONE ordinal to the EXPIRED ordinal is
        // accepted, including states between them.
        return (VipStatus.VIP_STATUS_NONE.ordinal <= vipStatus
                && vipStatus <= VipStatus.VIP_STATUS_VIP_EXPIRED.ordinal)
    }
}
