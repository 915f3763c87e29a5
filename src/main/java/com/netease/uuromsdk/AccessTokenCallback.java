/*
 * Passes the result of an access-token request to an optional UUKitListener. A valid reply gives
 * CODE_SUCCESS with the token, and any other reply gives CODE_SDK_ERROR with its status. A network
 * failure is logged through kit and gives CODE_SDK_ERROR with the error message.
 */
package com.netease.uuromsdk;

import com.android.volley.VolleyError;
import com.netease.ps.framework.utils.Logger;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.AccessTokenResponse;
import com.netease.uuromsdk.utils.ResponseUtils;

class AccessTokenCallback implements ResultListener<AccessTokenResponse> {
    final UUKit kit;
    final UUKitListener listener;

    AccessTokenCallback(UUKit kit, UUKitListener listener) {
        this.kit = kit;
        this.listener = listener;
    }

    @Override
    public void onResponse(AccessTokenResponse response) {
        handleAccessToken(response);
    }

    public void handleAccessToken(AccessTokenResponse response) {
        Logger.log("AccessTokenResponse received");
        if (ResponseUtils.isResponseValid(response)) {
            // With a null listener the reply is dropped, and only the log line above records that
            // it arrived.
            if (listener == null)
                return;
            listener.onResponse(UUKit.CODE_SUCCESS, response.accessToken);
        } else {
            if (listener == null)
                return;
            listener.onResponse(UUKit.CODE_SDK_ERROR, response.status);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        kit.logVolleyError(error);
        error.printStackTrace();
        if (listener != null)
            listener.onResponse(UUKit.CODE_SDK_ERROR, error.getMessage());
    }
}
