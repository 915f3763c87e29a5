/*
 * Builds the server URLs the SDK calls. A single mutable static host, set through setHost,
 * prefixes every Endpoints path except getHostUrl. getHostUrl uses getApiHost instead, which is
 * the fixed dispatcher address or, in debuggable builds, the first value of DebugInfo.sApi.
 * Callers must set host before building those URLs, because Java string concatenation turns a null
 * host into the text "null".
 */
package com.quameza.romsdk.internal.core;

import androidx.annotation.Keep;

import com.quameza.romsdk.internal.utils.DebugInfo;

import java.util.HashMap;
import java.util.Map;

public class ApiConfig {
    /**
     * Shared by every caller and null until setHost runs.
     */
    public static String host;

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        ApiConfig.host = host;
    }

    /**
     * Debug builds take the address from DebugInfo.sApi so it can be switched; otherwise the
     * constant is returned.
     */
    public static String getApiHost() {
        if (DebugInfo.sDebuggable) {
            return DebugInfo.sApi.getFirst();
        }
        return "https://dispatcher.example";
    }


    /**
     * In debug builds this reads the environment tag paired with the chosen address; otherwise
     * getApiHost returns the same constant it is compared against, so the result is false.
     */
    public static boolean isDebugHost() {
        if (DebugInfo.sDebuggable) {
            return DebugInfo.sApi.getSecond() == DebugInfo.Env.DEBUG;
        } else return !"https://dispatcher.example".equals(getApiHost());
    }


    @Keep
    public static Map<String, DebugInfo.Env> getAllHost() {
        Map<String, DebugInfo.Env> all = new HashMap<>();
        all.put("https://dispatcher.example", DebugInfo.Env.RELEASE);

        return all;
    }

    public static class Endpoints {



        public static String getUserInfoUrl() {
            return getHost() + "/v4/account/user/info";
        }
        /**
         * The only endpoint built on getApiHost rather than on host.
         */
        public static String getHostUrl() {
            return getApiHost() + "/v4/host";
        }

        public static String getPayTipsUrl() {
            return getHost() + "/v4/pay/tips";
        }

        public static String getPayUrl() {
            return getHost() + "/app/pay";
        }

        public static String getIpDataUrl() {
            return getHost() + "/v4/acc/ip_data";
        }

        public static String getGameUrl() {
            return getHost() + "/v4/game";
        }

        public static String getFpTokenUrl() {
            return getHost() + "/v4/fp/token";
        }

        public static String getConfigUrl() {
            return getHost() + "/v4/config";
        }

        public static String getAuthUrl() {
            return getHost() + "/v4/auth";
        }

        public static String getAccUrl() {
            return getHost() + "/v4/acc";
        }

        public static String getFeedbackListUrl() {
            return getHost() + "/v4/feedback";
        }

        public static String getBoostTriggerUrl() {
            return getHost() + "/v4/event/boost/trigger";
        }

        public static String getBoostSuccessUrl() {
            return getHost() + "/v4/event/boost/success";
        }

        public static String getBoostFailedUrl() {
            return getHost() + "/v4/event/boost/failed";
        }


        /**
         * The id is appended unencoded, so it must already be valid as a path segment.
         */
        public static String getStarUrl(String id) {
            return getHost() + "/v4/feedback2/star/" + id;
        }


        public static String getQosUrl() {
            return getHost() + "/v4/qos";
        }

        public static String getFeedbackUrl(String id) {
            return getHost() + "/v4/feedback/" + id;
        }

        public static String getAccountLimitUrl() {
            return getHost() + "/v4/account/limit";
        }

        /**
         * For useful true and id "42" this gives host + "/v4/feedback2/attitude/useful/42"; with
         * false it gives host + "/v4/feedback2/attitude/useless/42".
         */
        public static String getAttitudeUrl(boolean useful, String id) {
            return getHost() + "/v4/feedback2/attitude/" + (useful ? "useful" : "useless") + "/" + id;
        }

        public static String getFeedback2Url(String id) {
            return getHost() + "/v4/feedback2/" + id;
        }

        public static String getFeedback2ListUrl() {
            return getHost() + "/v4/feedback2";
        }
        public static String getAccLimitUrl() {
            return getHost() + "/v4/acc/limit";
        }
    }
}
