package com.netease.uuromsdk;

/**
 * 延时回调
 */
public interface DelaysListener {

    /**
     * 延时监听
     * @param resultCode 结果码
     * @param time 延时
     * @param msg 信息
     */
    void onResponse(int resultCode, int time, String msg);
}
