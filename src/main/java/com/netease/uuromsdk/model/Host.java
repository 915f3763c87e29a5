/*
 * Pairs a domain regular expression with a list of SNIServer entries and an acc_tunnel flag.
 * isValid drops invalid servers and logs rejected data through FeedbackLogger, and match compiles
 * the domain once and then tests host strings against it.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.JsonFormatter;
import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.utils.ErrorReporter;
import com.netease.uuromsdk.utils.FeedbackLogger;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Host implements Validatable {
    @Expose
    @SerializedName("domain")
    public String domain;

    @Expose
    @SerializedName("destination_v2")
    public List<SNIServer> sniServers;

    @Expose
    @SerializedName("acc_tunnel")
    public boolean accTunnel;

    /**
     * The compiled form of domain, built on the first match call and reused after that; a later
     * change to domain is not picked up.
     */
    private Pattern mDomainPattern;


    /**
     * Requires a non-empty domain, replaces sniServers with the result of removeInvalid, and
     * rejects the host when no servers remain unless accTunnel is set.
     */
    @Override
    public boolean isValid() {
        if (!ValidationUtils.allStringsNotEmpty(domain)) {
            FeedbackLogger.getInstance().logError("DATA", "Host域名不合法: " + new JsonFormatter().toJson(this));
            return false;
        }

        this.sniServers = ValidationUtils.removeInvalid(this.sniServers);

        if (this.sniServers.isEmpty() && !this.accTunnel) {
            FeedbackLogger.getInstance().logError("DATA", "Host不合法: " + new JsonFormatter().toJson(this));
            return false;
        }
        return true;
    }

    public boolean match(String host) {
        if (mDomainPattern == null) {
            try {
                mDomainPattern = Pattern.compile(domain);
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
                // A syntax error is reported and replaced with a fallback pattern that matches no
                // host, so it is not retried.
                ErrorReporter.report(e);
                mDomainPattern = Pattern.compile("(?!)");
            }
        }
        // find matches anywhere inside the host, so a pattern without ^ and $ anchors also matches
        // longer hosts that contain it.
        return mDomainPattern.matcher(host).find();
    }
}
