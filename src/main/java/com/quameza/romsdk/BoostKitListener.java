package com.quameza.romsdk;

import androidx.annotation.Nullable;

import com.quameza.romsdk.model.BoostInfo;

public interface BoostKitListener {

    /**
     * @param status    状态码。 {@link RomSdkCode.Boost#SUCCESS} 成功
     *                  {@link RomSdkCode.Boost#VPN_PERMISSION_CANCEL} vpn权限被用户取消
     *                  {@link RomSdkCode.Boost#VPN_INCOMPLETE_FUNCTION} vpn启动不完全
     *                  {@link RomSdkCode.Boost#START_VPN_FAILED} 启动vpn失败
     * @param msg       描述
     * @param boostInfo 加速相关信息
     */
    void onResponse(RomSdkCode.Boost status, String msg, @Nullable BoostInfo boostInfo);
}
