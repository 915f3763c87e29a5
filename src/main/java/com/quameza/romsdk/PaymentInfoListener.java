package com.quameza.romsdk;

import androidx.annotation.NonNull;

import com.quameza.romsdk.model.PaymentInfo;

public interface PaymentInfoListener {

    /**
     * @param err   {@link RomSdkCode.Payment#NETWORK_ERROR}  网络错误
     *              {@link RomSdkCode.Payment#SDK_ERROR} sdk内部错误
     *              {@link RomSdkCode.Payment#BASE_DATA_ERROR} 调用sdk参数错误
     *              {@link RomSdkCode.Payment#STATE_ERROR} sdk尚未初始化
     */
    void onFailure(RomSdkCode.Payment err);

    void onSuccess(@NonNull PaymentInfo info);
}
