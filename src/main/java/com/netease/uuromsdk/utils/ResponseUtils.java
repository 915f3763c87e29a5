/*
 * Judges UUNetworkResponse objects by their status text. isResponseValid rejects null, status
 * "upgrade needed", any status other than "ok", or isValid() returning false; rejections after the
 * null check log status and message to FeedbackLogger under BOOST. isInvalidToken and
 * isUpgradeNeeded are null-safe status comparisons.
 */
package com.netease.uuromsdk.utils;

import com.netease.uuromsdk.model.response.UUNetworkResponse;

public class ResponseUtils {
    public static boolean isResponseValid(UUNetworkResponse response) {
        if (response == null) {
            return false;
        }
        if (isUpgradeNeeded(response)) {
            FeedbackLogger.getInstance().logInfo("BOOST", "status:" + response.status
                            + " message:" + response.message
            );
            return false;
        }
        if (!response.status.equals("ok") || !response.isValid()) {
            FeedbackLogger.getInstance().logInfo("BOOST", "status:" + response.status
                            + " message:" + response.message
            );
            return false;
        }
        return true;
    }

    public static boolean isInvalidToken(UUNetworkResponse response) {
        return response != null && response.status.equals("invalid token");
    }

    public static boolean isUpgradeNeeded(UUNetworkResponse response) {
        return response != null && response.status.equals("upgrade needed");
    }
}
