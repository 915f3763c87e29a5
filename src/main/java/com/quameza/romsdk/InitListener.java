package com.quameza.romsdk;

import androidx.annotation.Nullable;

import com.quameza.romsdk.model.Game;

import java.util.List;

public interface InitListener {

    /**
     * @param code      {@link RomSdkCode.Boost#SUCCESS} 初始化成功
     *                  {@link RomSdkCode.Boost#INIT_FIRST_ERROR} 初始化失败
     *                  {@link RomSdkCode.Boost#BASE_DATA} 初始化失败，基础数据问题
     *                  {@link RomSdkCode.Boost#NETWORK_ERROR} 请求发送失败
     *                  {@link RomSdkCode.Boost#SDK_ERROR} SDK内部异常
     * @param gameInfos 支持游戏信息列表
     */
    void onResponse(RomSdkCode.Boost code, @Nullable List<Game> gameInfos, String msg);

}
