/*
 * Handles the login reply during initialization. A valid reply stores gacc_code, session_id and
 * account as encrypted preferences in one commit and sets the proxy user name. Initialization
 * moves on to kit.fetchAccList only when that commit succeeded. An invalid token, a needed upgrade
 * and any other failure end initialization with a report to kit.initListener, which may be null.
 */
package com.netease.uuromsdk;

import com.android.volley.VolleyError;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.AuthResponse;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.ResponseUtils;
import com.netease.uuromsdk.vpn.ProxyManage;

class AuthCallback implements ResultListener<AuthResponse> {
    final UUKit kit;

    AuthCallback(UUKit kit) {
        this.kit = kit;
    }

    @Override
    public void onResponse(AuthResponse response) {
        handleAuth(response);
    }

    public void handleAuth(AuthResponse response) {
        if (ResponseUtils.isResponseValid(response)) {
            FeedbackLogger.getInstance().logInfo("BOOST", "登录成功");
            // The three puts are chained into a single commit, and its boolean result decides
            // whether initialization continues.
            boolean ok = kit.mPrefs.putEncryptedString("gacc_code", response.gaccCode)
                    .putEncryptedString("session_id", response.sessionId)
                    .putEncryptedString("account", response.account)
                    .commit();
            // This is set even when the commit failed, so the in-memory proxy user name can differ
            // from what was saved.
            ProxyManage.sProxyUserName = response.account;
            if (ok) {
                FeedbackLogger.getInstance().logInfo("BOOST", "保存登录参数成功");
                kit.fetchAccList();
            } else {
                FeedbackLogger.getInstance().logError("BOOST", "保存登录参数失败");
                if (kit.initListener == null)
                    return;
                kit.initListener.onResponse(UUKit.CODE_SDK_ERROR, null, "SDK内部错误:保存登录参数失败");
            }
        } else if (ResponseUtils.isInvalidToken(response)) {
            FeedbackLogger.getInstance().logInfo("BOOST", "需要重新获取access_token");
            if (kit.initListener != null)
                kit.initListener.onResponse(UUKit.CODE_INVALID_TOKEN, null, response.status);
        } else {
            // A needed upgrade only changes the log level and text; the listener still gets the
            // same CODE_SDK_ERROR login-failed message.
            if (ResponseUtils.isUpgradeNeeded(response))
                FeedbackLogger.getInstance().logInfo("BOOST", "需要更新");
            else
                FeedbackLogger.getInstance().logError("BOOST", "登录失败" + response.toString());

            if (kit.initListener == null)
                return;
            kit.initListener.onResponse(UUKit.CODE_SDK_ERROR, null, "SDK内部错误:登录失败");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        FeedbackLogger.getInstance().logError("BOOST", "登录时发生网络错误: " + error.getMessage());
        kit.logVolleyError(error);
        error.printStackTrace();
        if (kit.initListener != null)
            kit.initListener.onResponse(UUKit.CODE_NETWORK_ERROR, null, "网络错误");
    }
}
