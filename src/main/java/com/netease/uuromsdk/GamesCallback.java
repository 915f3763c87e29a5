/*
 * Handles the game-list reply, the step that finishes initialization. A valid reply marks kit as
 * initialized and keeps the full list on kit. kit.initListener then gets CODE_SUCCESS with only
 * the games that kit.filterAvailableGames keeps. An invalid token, any other invalid reply and a
 * network failure are reported with a null list and the matching error code.
 */
package com.netease.uuromsdk;

import com.android.volley.VolleyError;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.Game;
import com.netease.uuromsdk.model.response.GamesResponse;
import com.netease.uuromsdk.utils.FeedbackLogger;
import com.netease.uuromsdk.utils.ResponseUtils;

import java.util.List;

class GamesCallback implements ResultListener<GamesResponse> {
    final UUKit kit;

    GamesCallback(UUKit kit) {
        this.kit = kit;
    }

    @Override
    public void onResponse(GamesResponse response) {
        handleGames(response);
    }

    public void handleGames(GamesResponse response) {
        if (ResponseUtils.isResponseValid(response)) {
            // mInitialized is set before the listener runs, and it is set even when no listener is
            // registered.
            kit.mInitialized = true;
            // kit.mGames keeps the full list; the listener receives only the filtered games.
            kit.mGames = response.list;
            FeedbackLogger.getInstance().logInfo("BOOST", "游戏列表数据合法");
            List<Game> availableGames = kit.filterAvailableGames(kit.mGames);
            if (kit.initListener != null) {
                kit.initListener.onResponse(UUKit.CODE_SUCCESS, availableGames, "成功");
            }
        } else if (ResponseUtils.isInvalidToken(response)) {
            FeedbackLogger.getInstance().logInfo("BOOST", "需要重新获取access_token");
            if (kit.initListener != null)
                kit.initListener.onResponse(UUKit.CODE_INVALID_TOKEN, null, response.status);
        } else {
            // A needed upgrade only changes the log entry; the listener gets the same
            // CODE_SDK_ERROR message either way.
            if (ResponseUtils.isUpgradeNeeded(response)) {
                FeedbackLogger.getInstance().logInfo("BOOST", "获取游戏列表提示UU需要更新");
            } else {
                FeedbackLogger.getInstance().logError("BOOST", "游戏列表数据不合法");
            }
            if (kit.initListener != null)
                kit.initListener.onResponse(UUKit.CODE_SDK_ERROR, null, "SDK内部错误:游戏列表数据不合法");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        FeedbackLogger.getInstance().logError("BOOST", "获取游戏列表时发生网络错误: " + error.getMessage());
        kit.logVolleyError(error);
        error.printStackTrace();
        // A network failure leaves mInitialized and mGames as they were.
        if (kit.initListener != null)
            kit.initListener.onResponse(UUKit.CODE_NETWORK_ERROR, null, "网络错误");
    }
}
