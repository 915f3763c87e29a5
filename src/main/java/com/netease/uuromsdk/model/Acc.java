/*
 * Holds one entry's id, address, port, type, counts, weight, ping server, per-operator addresses,
 * SNI IP and rear delay, read by Gson. isValid rejects bad data and logs it as JSON, and it also
 * normalizes fields in place, so it should run before getAccIp, which walks operatorIps without a
 * null check.
 */
package com.netease.uuromsdk.model;

import base.common.core.data.json.JsonFormatter;
import base.common.core.data.json.Validatable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.utils.FeedbackLogger;

import java.util.ArrayList;

public class Acc implements Validatable {
    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("ip")
    public String ip;

    @Expose
    @SerializedName("port")
    public int port;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("total")
    public int total;

    @Expose
    @SerializedName("online")
    public int online;

    @Expose
    @SerializedName("weight")
    public int weight;

    @Expose
    @SerializedName("ping_server")
    public String pingServer;

    @Expose
    @SerializedName("operator_ip")
    public ArrayList<OperatorIp> operatorIps;

    @Expose
    @SerializedName("sni_ip")
    public String sniIp;

    @Expose
    @SerializedName("rear_delay")
    public int rearDelay;


    /**
     * Identity is id, ip, port and type, so two entries that differ only in counts, weight or
     * operator addresses are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || Acc.class != obj.getClass()) return false;
        Acc acc = (Acc) obj;
        if (port != acc.port) return false;
        if (id != null ? !id.equals(acc.id) : acc.id != null) return false;
        if (ip != null ? !ip.equals(acc.ip) : acc.ip != null) return false;
        return type != null ? type.equals(acc.type) : acc.type == null;
    }

    /**
     * Mixes the same four fields as equals, so equal entries hash alike.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (ip != null ? ip.hashCode() : 0);
        result = 31 * result + port;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    /**
     * The checks run in order, and the first failure logs and returns false; online and weight are
     * clamped only after every rejection check has passed.
     */
    @Override
    public boolean isValid() {
        if (!ValidationUtils.allStringsNotEmpty(id, ip, type)) {
            printInvalid();
            return false;
        }
        // A missing operator list becomes empty, so the check below and getAccIp never see null.
        if (operatorIps == null) {
            operatorIps = new ArrayList<>();
        }

        if (!ValidationUtils.allValid(operatorIps)) {
            printInvalid();
            return false;
        }

        if (!type.equals("sproxy")) {
            printInvalid();
            return false;
        }
        // Port 0 passes, but total must be at least 1.
        if (port < 0 || total <= 0) {
            printInvalid();
            return false;
        }

        if (online < 0) {
            online = 0;
        }

        // Forces weight into 0 to 100, so -5 becomes 0 and 150 becomes 100.
        if (weight < 0) {
            weight = 0;
        }

        if (weight > 100) {
            weight = 100;
        }

        return true;
    }

    /**
     * Returns the value of the first operator entry, in list order, whose key contains
     * targetOperator; a null operator or no match falls back to ip.
     */
    public String getAccIp(String targetOperator) {
        if (targetOperator != null) {
            for (OperatorIp operatorIp : operatorIps) {
                if (operatorIp.key.contains(targetOperator)) {
                    return operatorIp.value;
                }
            }
        }
        return ip;
    }

    private void printInvalid() {
        FeedbackLogger.getInstance().logError("DATA", "加速节点数据不合法: " + new JsonFormatter().toJson(this));
    }
}
