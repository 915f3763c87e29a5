/*
 * Reports the outcome of creating a feedback entry to the UUKitListener given at construction.
 * ValidationUtils.isValid decides success. An invalid reply is serialized to JSON for both the log
 * and the error message, and a Volley error becomes CODE_NETWORK_ERROR. The listener is called
 * without a null check, so one must be supplied.
 */
package com.netease.uuromsdk;

import base.common.core.data.json.JsonFormatter;

import com.android.volley.VolleyError;
import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.listener.ResultListener;
import com.netease.uuromsdk.model.response.FeedbackResponse;
import com.netease.uuromsdk.utils.FeedbackLogger;

class FeedbackCallback implements ResultListener<FeedbackResponse> {
    final UUKit kit;
    final UUKitListener listener;

    FeedbackCallback(UUKit kit, UUKitListener listener) {
        this.kit = kit;
        this.listener = listener;
    }

    @Override
    public void onResponse(FeedbackResponse response) {
        handleFeedback(response);
    }

    public void handleFeedback(FeedbackResponse response) {
        if (ValidationUtils.isValid(response)) {
            FeedbackLogger.getInstance().logError("BOOST", "新建反馈内容获取成功");
            listener.onResponse(UUKit.CODE_SUCCESS, "成功");
        } else {
            FeedbackLogger.getInstance().logError("BOOST", "新建反馈内容不合法: " + new JsonFormatter().toJson(response));
            // The reply's JSON is appended directly after the prefix, so the caller gets the raw
            // reply content in msg.
            listener.onResponse(UUKit.CODE_SDK_ERROR, "SDK内部错误" + new JsonFormatter().toJson(response));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        FeedbackLogger.getInstance().logError("BOOST", "新建反馈网络异常: " + error.getMessage());
        listener.onResponse(UUKit.CODE_NETWORK_ERROR, "网络错误");
    }
}
