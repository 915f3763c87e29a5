/*
 * Plain holder pairing an integer error code and a message with a DeviceInfo. Each field returns
 * what its setter last stored; before any set, they are 0, null and null.
 */
package com.obbedex.acc.device;

public class DeviceInfoResponse {

    private int mErrorCode;

    private String mMsg;

    DeviceInfo deviceInfo;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }
}
