/*
 * Handles the answer to a QoS cancel request. The stored QoS id is cleared first in every case. A
 * "failed" result is then reported, and any other valid result resets QoS. In both cases the
 * server recorded in qos_info is pinged, with the outcome passed as the boolean.
 */
package com.netease.uuromsdk.utils;

import android.content.Context;

import com.android.volley.VolleyError;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.CancelQoSResponse;

final class CancelQoSCallback implements ResultListener<CancelQoSResponse> {
    final Context context;

    CancelQoSCallback(Context context) {
        this.context = context;
    }

    /**
     * 处理取消QoS的API的Response
     *
     * @param response CancelQoSResponse
     */
    @Override
    public void onResponse(CancelQoSResponse response) {
        // This runs before validation, so even an invalid response leaves no QoS id behind.
        QoSHelper.clearQosId(context);
        if (!ValidationUtils.isValid(response)) {
            new Exception("CancelQoSResponse invalid: " + response).printStackTrace();
            QoSHelper.reportQoSStatus(context, "Cancel QoS failed", "Response invalid");
            return;
        }

        PreferenceStore prefs = new PreferenceStore(context);

        String qosInfoStr = prefs.getDecryptedString("qos_info", null);
        String[] qosInfo = null;
        if (qosInfoStr != null) {
            qosInfo = qosInfoStr.split(",");
        }
        // Only the exact string "failed" counts as failure; every other result value takes the
        // success branch.
        if (response.qosResult.equals("failed")) {
            new Exception("CancelQoSResponse failed: " + response).printStackTrace();
            QoSHelper.reportQoSStatus(context, "Cancel QoS failed", "Result failed");
            // qos_info holds "publicIP,serverIp,millis". A missing entry, or one that does not
            // split into exactly three fields, skips the ping.
            if (qosInfo != null && qosInfo.length == 3) {
                QoSHelper.pingHost(false, qosInfo[0], qosInfo[1], Long.valueOf(qosInfo[2]));
            }
        } else {
            QoSHelper.resetQoS(context);
            if (qosInfo != null && qosInfo.length == 3) {
                QoSHelper.pingHost(true, qosInfo[0], qosInfo[1], Long.valueOf(qosInfo[2]));
            }
        }
    }

    /**
     * 调用取消QoS的API时发生网络错误
     *
     * @param error VolleyError
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        QoSHelper.clearQosId(context);
    }
}
