/*
 * Classifies IPv4 addresses against fixed route tables. netmaskForPrefix turns a prefix length
 * into a dotted mask, getPrivateRoutes and getBypassRoutes build Route lists from base addresses
 * and those masks, and isPrivateAddress and shouldBypass return true at the first Route whose
 * shouldNotRoute accepts the ip. The lists are rebuilt on every call, so nothing is shared between
 * calls.
 */
package com.netease.uuromsdk.utils;

import com.netease.uuromsdk.model.Route;

import java.util.ArrayList;
import java.util.List;

public class RouteUtils {

    /**
     * Prefix n gives a mask with the top n of 32 bits set: for 20, two full octets give 255.255,
     * the remaining 4 bits give 11110000 = 240, so 255.255.240.0. Any value outside 1 to 32,
     * including 0 and negatives, reaches the empty string.
     */
    private static String netmaskForPrefix(int prefix) {

        if (prefix == 1) {
            return "128.0.0.0";
        }

        if (prefix == 2) {
            return "192.0.0.0";
        }
        if (prefix == 3) {
            return "224.0.0.0";
        }
        if (prefix == 4) {
            return "240.0.0.0";
        }
        if (prefix == 5) {
            return "248.0.0.0";
        }
        if (prefix == 6) {
            return "252.0.0.0";
        }
        if (prefix == 7) {
            return "254.0.0.0";
        }
        if (prefix == 8) {
            return "255.0.0.0";
        }
        if (prefix == 9) {
            return "255.128.0.0";
        }
        if (prefix == 10) {
            return "255.192.0.0";
        }
        if (prefix == 11) {
            return "255.224.0.0";
        }
        if (prefix == 12) {
            return "255.240.0.0";
        }
        if (prefix == 13) {
            return "255.248.0.0";
        }
        if (prefix == 14) {
            return "255.252.0.0";
        }
        if (prefix == 15) {
            return "255.254.0.0";
        }
        if (prefix == 16) {
            return "255.255.0.0";
        }
        if (prefix == 17) {
            return "255.255.128.0";
        }
        if (prefix == 18) {
            return "255.255.192.0";
        }
        if (prefix == 19) {
            return "255.255.224.0";
        }
        if (prefix == 20) {
            return "255.255.240.0";
        }
        if (prefix == 21) {
            return "255.255.248.0";
        }
        if (prefix == 22) {
            return "255.255.252.0";
        }
        if (prefix == 23) {
            return "255.255.254.0";
        }
        if (prefix == 24) {
            return "255.255.255.0";
        }
        if (prefix == 25) {
            return "255.255.255.128";
        }
        if (prefix == 26) {
            return "255.255.255.192";
        }
        if (prefix == 27) {
            return "255.255.255.224";
        }
        if (prefix == 28) {
            return "255.255.255.240";
        }
        if (prefix == 29) {
            return "255.255.255.248";
        }
        if (prefix == 30) {
            return "255.255.255.252";
        }
        if (prefix == 31) {
            return "255.255.255.254";
        }
        if (prefix == 32) {
            return "255.255.255.255";
        }
        return "";
    }

    /**
     * Five entries: the 127 loopback block, the 192.168, 10 and 172.16 blocks, and 100.64 with
     * prefix 10, mask 255.192.0.0.
     */
    private static List<Route> getPrivateRoutes() {
        List<Route> privateRoutes = new ArrayList<>();
        privateRoutes.add(new Route("127.0.0.1", netmaskForPrefix(8),false));
        privateRoutes.add(new Route("192.168.0.0", netmaskForPrefix(16), false));
        privateRoutes.add(new Route("10.0.0.0", netmaskForPrefix(8), false));
        privateRoutes.add(new Route("172.16.0.0", netmaskForPrefix(12), false));
        privateRoutes.add(new Route("100.64.0.0", netmaskForPrefix(10), false));
        return privateRoutes;
    }

    /**
     * Tries routes in list order and stops at the first match; a NullPointerException from
     * shouldNotRoute is printed and counts as no match for that route, so false means none matched
     * or all threw.
     */
    public static boolean isPrivateAddress(String ip) {
        List<Route> privateRoutes = getPrivateRoutes();
        for (Route route : privateRoutes) {
            try {
                if (route.shouldNotRoute(ip)) {
                    return true;
                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static List<Route> getBypassRoutes() {
        List<Route> bypassRoutes = new ArrayList<>();
        bypassRoutes.add(new Route("0.0.0.0", netmaskForPrefix(8), false));
        bypassRoutes.add(new Route("10.0.0.0", netmaskForPrefix(8), false));
        bypassRoutes.add(new Route("100.64.0.0", netmaskForPrefix(10), false));
        bypassRoutes.add(new Route("127.0.0.0", netmaskForPrefix(8), false));
        bypassRoutes.add(new Route("169.254.0.0", netmaskForPrefix(16), false));
        bypassRoutes.add(new Route("172.16.0.0", netmaskForPrefix(12), false));
        bypassRoutes.add(new Route("192.0.0.0", netmaskForPrefix(24), false));
        bypassRoutes.add(new Route("192.0.2.0", netmaskForPrefix(24), false));
        bypassRoutes.add(new Route("192.88.99.0", netmaskForPrefix(24), false));
        bypassRoutes.add(new Route("192.168.0.0", netmaskForPrefix(16), false));
        bypassRoutes.add(new Route("198.51.100.0", netmaskForPrefix(24), false));
        bypassRoutes.add(new Route("203.0.113.0", netmaskForPrefix(24), false));
        bypassRoutes.add(new Route("224.0.0.0", netmaskForPrefix(4), false));
        bypassRoutes.add(new Route("255.255.255.255", netmaskForPrefix(32), false));
        return bypassRoutes;
    }

    /**
     * Same first-match loop as isPrivateAddress, over the bypass list.
     */
    public static boolean shouldBypass(String ip) {
        List<Route> bypassRoutes = getBypassRoutes();
        for (Route route: bypassRoutes) {
            try {
                if (route.shouldNotRoute(ip)) {
                    return true;
                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
