/*
 * Holds a user's account fields and their VipInfo, which Gson decodes from JSON.
 */
package com.quameza.romsdk.internal.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ps.framework.network.Validatable
import com.ps.framework.utils.ValidateUtils

/**
 * 用户跟vip相关信息
 *
 */
class UserInfo(
        // 用户绑定的账号,手机或者邮箱
        @Expose
        @SerializedName("id")
        val id: String,
        // 用户在渠道方注册的id
        @Expose
        @SerializedName("user_id")
        val userId: String,
        // 保存本次登录使用的是哪个渠道
        @Expose
        @SerializedName("brand")
        val brand: String,

        @Expose
        @SerializedName("status")
        val status: Int,
        @Expose
        @SerializedName("vip_info")
        val vipInfo: VipInfo
) : Validatable {
    override fun isValid(): Boolean {
        // Validity needs both the VIP data and the three identity strings to pass.
        return vipInfo.isValid() && ValidateUtils.isValid(id, userId, brand)
    }

    fun isVipAvailable(): Boolean {
        // True for a paid VIP status or a trial status. Any other status gives false.
        return vipInfo.isPayVipAvailable() || vipInfo.isTrialVipAvailable()
    }
}
