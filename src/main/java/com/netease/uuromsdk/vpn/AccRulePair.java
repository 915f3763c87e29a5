/*
 * Gson-mapped pair of an Acc and its AccRule under the keys "acc" and "rules"; create fills both
 * fields exactly as given.
 */
package com.netease.uuromsdk.vpn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.uuromsdk.model.Acc;

public class AccRulePair {

    @Expose
    @SerializedName("acc")
    public Acc acc;

    @Expose
    @SerializedName("rules")
    public AccRule rules;

    public static AccRulePair create(Acc acc, AccRule accConfig){
        AccRulePair pair = new AccRulePair();
        pair.acc = acc;
        pair.rules = accConfig;
        return pair;
    }

}
