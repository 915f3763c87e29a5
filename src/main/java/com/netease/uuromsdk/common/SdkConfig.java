/*
 * Process-wide static settings with no locking: values the host app sets through UUKit and values
 * from the server's acceleration config. storeApps comes from Arrays.asList, so adding to it
 * throws UnsupportedOperationException, while excludedApps is a growable ArrayList. extraHeaders,
 * dnsServer, userId and clientBrand stay null until they are set.
 */
package com.netease.uuromsdk.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's process-wide settings: what the host app set through UUKit and what the last
 * acceleration config from the server said.
 */
public class SdkConfig {
    /** The user id from UUKit.setUserId, sent as the UserId header. */
    public static String userId;
    /** The brand from UUKit.setClientBrand, sent as the ClientBrand header. */
    public static String clientBrand;
    /** Extra request headers from UUKit.setHeaderMap. */
    public static HashMap<String, String> extraHeaders;
    /** MTU of the TUN interface. */
    public static final int MTU = 1400;
    /** MTU handed to the divider; the acceleration config overrides it. */
    public static int mtu = MTU;
    /** DNS server of the accelerated domains, from the acceleration config. */
    public static String dnsServer;
    /** Main-link heartbeat period in ms, from the acceleration config. */
    public static int keepAliveDuration = 30000;
    /** A gid no game has: a start with it keeps the host app inside the tunnel. */
    public static final String HOST_APP_GID = "uuromsdk:host";
    /** Apps kept out of the tunnel when the server's config names none. */
    public static List<String> excludedApps = new ArrayList<>();
    /** Apps that open the web links they handle themselves, instead of the SDK's web page. */
    public static List<String> storeApps = Arrays.asList("com.obbedex.store");

    /**
     * Its one field stays null until ServerUrls.setHostOverride sets it to the host plus
     * "/app/feedback".
     */
    public static class FeedbackConfig {
        /** The feedback page on the SDK's server; set with the host the dispatcher answered. */
        public static String feedbackPageUrl;
    }

    /**
     * Starts false; isScreenObscured returns its current value.
     */
    private static boolean screenObscured = false;

    /**
     * True while a screen overlay covers the VPN permission dialog; the dialog is then not shown.
     */
    public static boolean isScreenObscured() {
        return screenObscured;
    }
}
