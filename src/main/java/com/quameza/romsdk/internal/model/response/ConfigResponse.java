/*
 * Models the global configuration reply: domain blacklists, disallowed applications, feature
 * switches, gray-scale switches and the node selection strategy. The constructor sets defaults for
 * fields the JSON leaves out. isValid both checks and repairs the object, so it should run before
 * the fields are read.
 */
package com.quameza.romsdk.internal.model.response;

import com.sybetro.model.GlobalConfig;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ps.framework.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigResponse extends NetworkResponse {

    public ConfigResponse() {
        this.domainBlackList = new ArrayList<>();
        this.domainRegexBlackList = new ArrayList<>();
        this.disallowedApplications = new ArrayList<>();
        this.accountLimitDuration = 600000;
        this.enableRearDelay = false;
        this.pseudoBoostScoreExtra = 0;
        this.feedbackToLogcat = false;
    }

    @Expose
    @SerializedName("domain_black_list")
    public ArrayList<String> domainBlackList;

    @Expose
    @SerializedName("domain_regex_black_list")
    public ArrayList<String> domainRegexBlackList;

    @Expose
    @SerializedName("account_limit_duration")
    public int accountLimitDuration;

    @Expose
    @SerializedName("disallowed_application")
    public List<String> disallowedApplications;

    @Expose
    @SerializedName("enable_rear_delay")
    public boolean enableRearDelay;

    @Expose
    @SerializedName("pseudo_boost_score_extra")
    public int pseudoBoostScoreExtra;



    @Expose
    @SerializedName("config")
    public GlobalConfig config;

    @Expose
    @SerializedName("grayscale_switch")
    public HashMap<String, Boolean> grayScaleSwitch;

    @Expose
    @SerializedName("select_node_strategy")
    public String selectNodeStrategy;

    @Expose
    @SerializedName("feedback_to_logcat")
    public boolean feedbackToLogcat;

    /**
     * 是否开启tcp连接加密
     */
    @Expose
    @SerializedName("enable_tcp_encryption")
    public boolean enableTcpEncryption;

    @Override
    public boolean isValid() {
        // An explicit null in the JSON makes Gson overwrite the constructor defaults, so the three
        // lists are restored to empty here.
        domainBlackList = domainBlackList == null ? new ArrayList<>() : domainBlackList;
        domainRegexBlackList = domainRegexBlackList == null ? new ArrayList<>() : domainRegexBlackList;
        disallowedApplications = disallowedApplications == null ? new ArrayList<>() : disallowedApplications;

        // A missing map becomes empty. A present map with a key that fails ValidateUtils or with a
        // null value rejects the whole response; for example, {"x": null} fails.
        if(grayScaleSwitch == null){
            grayScaleSwitch = new HashMap<>();
        } else {
            for(Map.Entry<String, Boolean> entry: grayScaleSwitch.entrySet()){
                if(!ValidateUtils.isValid(entry.getKey()) || entry.getValue() == null){
                    return false;
                }
            }
        }

        // Only "min" and "avg" are kept. Null or any other value, such as "max", becomes "avg",
        // and this repair never fails validation.
        if(selectNodeStrategy == null || !(selectNodeStrategy.equals("min") || selectNodeStrategy.equals("avg"))){
            selectNodeStrategy = "avg";
        }
        return true;
    }
}
