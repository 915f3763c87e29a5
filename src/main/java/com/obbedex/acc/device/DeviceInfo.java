/*
 * Holds a single device uuid string with a plain getter and setter.
 */
package com.obbedex.acc.device;

public class DeviceInfo {

    private String mUuid;

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }
}
