/*
 * Holds the dialog's state: the installed-package list, a map from package name to a Long value,
 * and a message type that is one of the three constants. The setters store the given references,
 * so callers and this profile share the same list and map.
 */
package com.obbedex.acc;

import androidx.collection.ArrayMap;

import com.obbedex.acc.data.InstalledPkgInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccProfile {
    private List<InstalledPkgInfo> mInstalledList = new ArrayList<>();
    private Map<String, Long> mAccMap = new ArrayMap<>();
    /**
     * Starts idle until a load sets loading or failure.
     */
    private int messageType = TYPE_IDLE;
    public static final int TYPE_IDLE = 0;
    public static final int TYPE_LOAD_ACC_LIST_FAIL = 1;
    public static final int TYPE_LOADING = 2;

    public Map<String, Long> getAccMap() {
        return mAccMap;
    }

    public List<InstalledPkgInfo> getInstalledList() {
        return mInstalledList;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setAccMap(Map<String, Long> accAppsMap) {
        this.mAccMap = accAppsMap;
    }

    public void setInstalledList(List<InstalledPkgInfo> list) {
        this.mInstalledList = list;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
