/*
 * Handles the reply to the acceleration-config request. A valid reply copies the MTU, DNS server
 * and keep-alive duration into the static SdkConfig fields, keeps the whole response on kit, and
 * then starts kit.pingAccServers. An invalid-token reply, any other invalid reply and a network
 * error are each turned into a result code for kit.notifyResult.
 */
package com.netease.uuromsdk;

import base.common.core.data.json.JsonFormatter;

import com.android.volley.VolleyError;
import com.netease.ps.framework.utils.Logger;
import com.netease.uuromsdk.common.SdkConfig;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.AccConfig;
import com.netease.uuromsdk.model.response.AccResponse;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.ResponseUtils;

class AccCallback implements ResultListener<AccResponse> {
    final UUKit kit;

    AccCallback(UUKit kit) {
        this.kit = kit;
    }

    @Override
    public void onResponse(AccResponse response) {
        handleAcc(response);
    }

    /**
     * The validity check runs first, so a reply counts as an invalid token only when it is not
     * valid.
     */
    public void handleAcc(AccResponse response) {
        if (ResponseUtils.isResponseValid(response)) {
            FeedbackLogger.getInstance().logInfo("BOOST", "加速配置合法");
            AccConfig config = response.config;
            SdkConfig.mtu = config.mtu;
            SdkConfig.dnsServer = config.routeDomainDns;
            SdkConfig.keepAliveDuration = config.keepAliveDuration;
            // The SdkConfig values and mAccResponse are all set before pingAccServers is called,
            // so they are in place when the ping step starts.
            kit.mAccResponse = response;
            Logger.log("mAccResponse config" + new JsonFormatter().toJson(kit.mAccResponse.config));
            kit.pingAccServers();
        } else if (ResponseUtils.isInvalidToken(response)) {
            FeedbackLogger.getInstance().logInfo("BOOST", "需要重新获取access_token");
            kit.notifyResult(UUKit.CODE_INVALID_TOKEN, response.status);
        } else {
            FeedbackLogger.getInstance().logError("BOOST", "加速配置不合法");
            kit.notifyResult(UUKit.CODE_SDK_ERROR, "SDK内部错误:加速配置不合法");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        FeedbackLogger.getInstance().logError("BOOST", "获取加速配置时发生网络错发生网络错误：" + error.getMessage());
        kit.logVolleyError(error);
        error.printStackTrace();
        kit.notifyResult(UUKit.CODE_NETWORK_ERROR, "网络错误");
    }
}
