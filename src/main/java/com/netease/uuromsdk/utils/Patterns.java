package com.netease.uuromsdk.utils;

import java.util.regex.Pattern;

public class Patterns {
    /** A dotted IPv4 address. */
    public static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * The same Pattern object as IP_PATTERN.
     */
    public static final Pattern IP_ADDRESS = IP_PATTERN;
    public static final Pattern URL_PATTERN = android.util.Patterns.WEB_URL;
}
