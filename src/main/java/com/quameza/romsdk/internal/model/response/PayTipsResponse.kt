/*
 * Carries optional tip text from the vip_tip field and counts as valid even when that text is
 * null.
 */
package com.quameza.romsdk.internal.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

public data class PayTipsResponse internal constructor(
    @SerializedName("vip_tip")
    @Expose
    public val tips: String?
) : NetworkResponse() {
    override val isValid: Boolean
        get() = true
}
