/*
 * Carries a list of gid strings, built either from one gid or from a given list.
 */
package com.netease.uuromsdk.event;

import java.util.ArrayList;
import java.util.List;

public class AccStopEvent {
    public final List<String> gidList;

    public AccStopEvent(String gid) {
        this.gidList = new ArrayList<>(1);
        this.gidList.add(gid);
    }

    public AccStopEvent(List<String> gidList) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // here.
        this.gidList = gidList;
    }
}
