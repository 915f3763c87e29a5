/*
 * Builds the SDK's endpoint URLs as strings. hostUrl uses the dispatcher base, read from a system
 * property with a built-in fallback. Every other path hangs off hostOverride, so setHostOverride
 * must run first; until then the field is null and string concatenation puts the text "null"
 * before the path. Setting the host also sets SdkConfig's feedback page URL.
 */
package com.netease.uuromsdk.common;

import android.os.SystemProperties;

/**
 * URLs of the SDK's server. Only /v4/host is asked at the dispatcher (system property
 * uu.dispatcher.base); the others go to the host the dispatcher answered.
 */
public class ServerUrls {
    private static final String DISPATCHER_BASE = "https://dispatcher.example";
    private static String hostOverride;

    public static void setHostOverride(String host) {
        hostOverride = host;
        // Updated together with the host, so the feedback page follows each new host.
        SdkConfig.FeedbackConfig.feedbackPageUrl = host + "/app/feedback";
    }

    static String dispatcherBase() {
        // Read on every call, so a changed property takes effect at the next hostUrl.
        return SystemProperties.get("uu.dispatcher.base", DISPATCHER_BASE);
    }

    public static class ApiPaths {
        public static String hostUrl() {
            return dispatcherBase() + "/v4/host";
        }

        public static String authUrl() {
            return hostOverride + "/v4/auth";
        }

        public static String configUrl() {
            return hostOverride + "/v4/config";
        }

        public static String gameUrl() {
            return hostOverride + "/v4/game";
        }

        public static String accUrl() {
            return hostOverride + "/v4/acc";
        }

        public static String feedbackUrl() {
            return hostOverride + "/v4/feedback";
        }

        public static String feedbackByIdUrl(String id) {
            // The id is appended as given, without encoding, so a "/" inside it adds a path
            // segment.
            return hostOverride + "/v4/feedback/" + id;
        }

        public static String fingerprintTokenUrl() {
            return hostOverride + "/v4/fp/token";
        }

        public static String feedback2Url() {
            return hostOverride + "/v4/feedback2";
        }

        public static String feedbackItemUrl(String id) {
            return hostOverride + "/v4/feedback2/" + id;
        }

        public static String feedbackStarUrl(String id) {
            return hostOverride + "/v4/feedback2/star/" + id;
        }

        public static String attitudeUrl(boolean useful, String id) {
            // For host H, useful false and id "7" the result is H/v4/feedback2/attitude/useless/7.
            return hostOverride + "/v4/feedback2/attitude/" + (useful ? "useful" : "useless") + "/" + id;
        }

        public static String qosUrl() {
            return hostOverride + "/v4/qos";
        }
    }
}
