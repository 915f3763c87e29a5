/*
 * Handles the reply that supplies the server host. A valid reply installs its URL through
 * ServerUrls.setHostOverride and then calls kit.fetchFeedbackConfig. An invalid token, any other
 * invalid reply and a network failure go to kit.initListener, when it is set, as
 * CODE_INVALID_TOKEN, CODE_SDK_ERROR or CODE_NETWORK_ERROR.
 */
package com.netease.uuromsdk;

import com.android.volley.VolleyError;
import com.netease.ps.framework.utils.Logger;
import com.netease.uuromsdk.common.ServerUrls;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.HostResponse;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.ResponseUtils;

class HostCallback implements ResultListener<HostResponse> {
    final UUKit kit;

    HostCallback(UUKit kit) {
        this.kit = kit;
    }

    @Override
    public void onResponse(HostResponse response) {
        handleHost(response);
    }

    public void handleHost(HostResponse response) {
        if (ResponseUtils.isResponseValid(response)) {
            Logger.log("host:" + response.url);
            // The override is set before fetchFeedbackConfig runs, so it is already in place when
            // that step starts.
            ServerUrls.setHostOverride(response.url);

            kit.fetchFeedbackConfig();
        } else if (ResponseUtils.isInvalidToken(response)) {
            FeedbackLogger.getInstance().logInfo("BOOST", "需要重新获取access_token");
            if (kit.initListener != null)
                kit.initListener.onResponse(UUKit.CODE_INVALID_TOKEN, null, response.status);
        } else {
            // Both branches log at info level; unlike the login reply handler, a plain failure is
            // not logged as an error here.
            if (ResponseUtils.isUpgradeNeeded(response))
                FeedbackLogger.getInstance().logInfo("BOOST", "需要更新");
            else
                FeedbackLogger.getInstance().logInfo("BOOST", "登录失败" + response.toString());
            if (kit.initListener != null)
                kit.initListener.onResponse(UUKit.CODE_SDK_ERROR, null, "SDK内部错误:登录失败");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        FeedbackLogger.getInstance().logError("BOOST", "getHost发生网络错误: " + error.getMessage());
        kit.logVolleyError(error);
        error.printStackTrace();
        if (kit.initListener != null)
            kit.initListener.onResponse(UUKit.CODE_NETWORK_ERROR, null, "网络错误");
    }
}
