/*
 * Handles the config reply during initialization. A valid reply is saved through ConfigCache
 * twice, once whole and once as score config, stored as kit.mConfig, and followed by
 * kit.fetchGameStatus. An invalid token is reported as CODE_INVALID_TOKEN, other invalid replies
 * as CODE_SDK_ERROR and network failures as CODE_NETWORK_ERROR. Each report goes to
 * kit.initListener only when it is set.
 */
package com.netease.uuromsdk;

import com.android.volley.VolleyError;
import com.netease.ps.framework.utils.Logger;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.ConfigResponse;
import com.netease.uuromsdk.utils.ConfigCache;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.ResponseUtils;

class ConfigCallback implements ResultListener<ConfigResponse> {
    final UUKit kit;

    ConfigCallback(UUKit kit) {
        this.kit = kit;
    }

    @Override
    public void onResponse(ConfigResponse response) {
        handleConfig(response);
    }

    public void handleConfig(ConfigResponse response) {
        if (ResponseUtils.isResponseValid(response)) {
            Logger.log("ConfigResponse enableTcpEncryption " + response.enableTcpEncryption + " accountLimitDuration" + response.accountLimitDuration);
            // Both caches are written and kit.mConfig set before the game-status step starts.
            ConfigCache.saveConfig(response);
            FeedbackLogger.getInstance().logInfo("BOOST", "配置数据合法");
            ConfigCache.saveScoreConfig(response.config);
            kit.mConfig = response.config;
            kit.fetchGameStatus();
        } else if (ResponseUtils.isInvalidToken(response)) {
            FeedbackLogger.getInstance().logInfo("BOOST", "需要重新获取access_token");
            if (kit.initListener != null)
                kit.initListener.onResponse(UUKit.CODE_INVALID_TOKEN, null, response.status);
        } else {
            // When an upgrade is needed, the game-status step still starts and the SDK error below
            // is reported as well. For other invalid replies only the error is reported, and
            // initialization stops here.
            if (ResponseUtils.isUpgradeNeeded(response)) {
                FeedbackLogger.getInstance().logInfo("BOOST", "获取配置提示UU需要更新");
                kit.fetchGameStatus();
            } else {
                FeedbackLogger.getInstance().logError("BOOST", "配置数据不合法");
            }
            if (kit.initListener != null)
                kit.initListener.onResponse(UUKit.CODE_SDK_ERROR, null, "SDK内部错误:配置数据不合法");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        FeedbackLogger.getInstance().logError("BOOST", "获取配置时发生网络错误: " + error.getMessage());
        kit.logVolleyError(error);
        error.printStackTrace();
        if (kit.initListener != null)
            kit.initListener.onResponse(UUKit.CODE_NETWORK_ERROR, null, "网络错误");
    }
}
