/*
 * Handles the server's answer to a QoS apply request. A valid answer is dispatched on qosResult.
 * On success the QoS id is stored, the keep-alive alarm is scheduled, and the matched server is
 * recorded and pinged. On phone_needed the same request goes to a phone-number query, and on
 * failure every requested target is pinged. An invalid answer or a network error clears the stored
 * QoS id.
 */
package com.netease.uuromsdk.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.ApplyQoS;
import com.netease.uuromsdk.model.QoSTarget;
import com.netease.uuromsdk.model.response.ApplyQoSResponse;

final class ApplyQoSCallback implements ResultListener<ApplyQoSResponse> {
    final Context context;
    final ApplyQoS request;

    ApplyQoSCallback(Context context, ApplyQoS request) {
        this.context = context;
        this.request = request;
    }

    /**
     * 处理提交QoS的API的Response
     *
     * @param response ApplyQoSResponse
     */
    @Override
    public void onResponse(ApplyQoSResponse response) {
        if (!ValidationUtils.isValid(response)) {
            Exception e = new Exception("apply qos response invalid: " + response);
            QoSHelper.reportQoSStatus(context, "Apply QoS response invalid", response == null ? "null" : response.toString());
            e.printStackTrace();
            QoSHelper.clearQosId(context);
            return;
        }
        // A qosResult not listed below falls through the switch with no logging, no report and no
        // change to the id.
        switch (response.qosResult) {
            case "success": {
                FeedbackLogger.getInstance().logError("DATA", "QoS成功");
                String qosId = response.id;
                long availableDuration = response.availableDuration;
                QoSHelper.saveQosId(context, qosId);
                QoSHelper.startKeepAliveAlarm(context, availableDuration);

                // availableDuration is taken as seconds here: 3600 becomes now plus 3,600,000 ms,
                // and the formatted range shows only times of day.
                String expireDate = DateUtils.formatDateRange(context, System.currentTimeMillis(), System.currentTimeMillis() + availableDuration * 1000L, DateUtils.FORMAT_SHOW_TIME);
                QoSHelper.reportQoSStatus(context, "QoS is working", "Available in " + expireDate);
                // Only server IPs that also appear among the request's targets are used. Each
                // match overwrites qos_info with "publicIP,serverIp,millis", the three-field form
                // that CancelQoSCallback splits on commas. With several matches the last one wins.
                for (String qosServerIp : response.server) {
                    for (QoSTarget target : request.server) {
                        if (target.ip.equals(qosServerIp)) {
                            new PreferenceStore(context).putEncryptedString("qos_info", response.publicIP + "," + qosServerIp + "," + System.currentTimeMillis()).apply();
                            QoSHelper.pingTarget(true, response.publicIP, target);
                        }
                    }

                }
                break;
            }
            case "phone_needed": {
                FeedbackLogger.getInstance().logError("DATA", "QoS需要附加手机号码");
                String phoneBindUrl = response.url;
                QoSHelper.sendQoSQuery(context, phoneBindUrl, request);
                break;
            }
            case "no_needed":
                FeedbackLogger.getInstance().logError("DATA", "当前不需要QoS");
                QoSHelper.reportQoSStatus(context, "Apply QoS no needed", "");
                break;
            case "ip_not_support":
                FeedbackLogger.getInstance().logError("DATA", "不支持此IP的QoS");
                QoSHelper.reportQoSStatus(context, "Apply QoS not support", "");
                break;
            case "failed":
                new Exception("apply qos failed").printStackTrace();
                QoSHelper.reportQoSStatus(context, "Apply QoS failed", "");
                // On failure every requested target is pinged with false, not only the servers the
                // response names.
                for (QoSTarget target : request.server) {
                    QoSHelper.pingTarget(false, response.publicIP, target);
                }
                break;
        }
    }

    /**
     * 调用QoS API时发生网络错误
     *
     * @param error VolleyError
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        FeedbackLogger.getInstance().logInfo("DATA", "调用QoS API时发生网络错误: " + error);
        QoSHelper.clearQosId(context);
        // The QoS id is cleared for every network error, but only timeouts reach the status
        // report.
        if (error instanceof TimeoutError) {
            QoSHelper.reportQoSStatus(context, "Apply QoS timeout", "Please try trigger airplane mode");
        }
    }
}
