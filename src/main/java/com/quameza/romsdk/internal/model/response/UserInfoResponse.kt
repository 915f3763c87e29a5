package com.quameza.romsdk.internal.model.response

import com.quameza.romsdk.internal.model.UserInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public data class UserInfoResponse internal constructor(
    @SerializedName("user_info")
    @Expose
    public val userInfo: UserInfo?
) : NetworkResponse() {
    /**
     * A missing user info is not valid; otherwise validity rests on the nested user info's own
     * check.
     */
    override val isValid: Boolean
        get() = userInfo?.isValid == true
}
