/*
 * Picks one IPv4 DNS server and returns it as a string. Below Android O, getDnsServer first asks
 * ProxyManage.getDNS for the net.dns property keys; otherwise, or when none of those is IPv4, it
 * lists the active network's DNS servers through ConnectivityManager. IPv6 or unresolvable entries
 * are skipped, and null means no IPv4 server was found or the lookup threw.
 */
package com.netease.uuromsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;

import com.netease.uuromsdk.vpn.ProxyManage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;

public class DnsResolver {
    /**
     * i is 1-based: 1 maps to net.dns1 and to the first listed server.
     */
    public static String getDnsServer(int i) {
        Context context = AppContext.getContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            String dns = ProxyManage.getDNS("net.dns" + i);

            if (!isIpv6Host(dns)) {
                return dns;
            }

            // When the requested key is IPv6 or unresolvable, net.dns1 through net.dns4 are tried
            // in order, including the one already checked; if all fail, control falls through to
            // the ConnectivityManager path.
            for (int index = 1; index < 5; index++) {
                dns = ProxyManage.getDNS("net.dns" + index);

                if (!isIpv6Host(dns)) {
                    return dns;
                }
            }

        }

        try {
            ArrayList<InetAddress> dnsServers = getDnsServers(context);
            // Example: servers [A (IPv6), B (IPv4)] with i = 1 skip A here and the loop below
            // returns B; i = 3 goes straight to the loop. i = 0 passes this test, get(-1) throws,
            // and the catch yields null.
            if (i <= dnsServers.size()) {
                InetAddress inetAddress = dnsServers.get(i - 1);

                if (!isIpv6(inetAddress)) {
                    return toIpString(inetAddress);
                }
            }

            for (InetAddress inetAddress : dnsServers) {
                if (isIpv6(inetAddress)) {
                    continue;
                }
                return toIpString(inetAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        return null;
    }

    private static String toIpString(InetAddress inetAddress) {
        // InetAddress.toString gives "hostname/literal"; with no hostname the text starts with
        // '/', which is cut so only the literal remains.
        String dns = inetAddress.toString();

        if (dns.startsWith("/")) {
            dns = dns.substring(1);
        }

        return dns;
    }

    private static ArrayList<InetAddress> getDnsServers(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ArrayList<InetAddress> dns = new ArrayList<>();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return dns;
        }

        Object linkProperties;
        // Android 10 and later use the public getActiveNetwork and getLinkProperties; earlier
        // releases call getActiveLinkProperties by reflection.
        if ( VersionUtils.isAndroid10OrLater() ){
            Network network = connectivityManager.getActiveNetwork();
            linkProperties = connectivityManager.getLinkProperties(network);
        }
        else {
            Method method = ConnectivityManager.class.getMethod("getActiveLinkProperties");
            linkProperties = method.invoke(connectivityManager);
        }
        if ( linkProperties == null ){
            return dns;
        }

        // Before Lollipop LinkProperties has no getDnsServers, so the older getDnses is called
        // reflectively.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Method getDns = Class.forName("android.net.LinkProperties").getMethod("getDnses");
            Collection<InetAddress> inetAddresses = (Collection<InetAddress>) getDns.invoke(linkProperties);

            if ( inetAddresses != null ){
                for (InetAddress inetAddress : inetAddresses) {
                    dns.add(inetAddress);
                }
            }
            return dns;
        }

        dns.addAll(((LinkProperties) linkProperties).getDnsServers());
        return dns;
    }

    private static boolean isIpv6Host(String host) {
        try {
            return isIpv6(InetAddress.getByName(host));
        } catch (UnknownHostException e) {
            e.printStackTrace();

            // 无法解析的地址按 ipv6 处理, fe80::1%wlan0 不上报
            if ( !host.equals("fe80::1%wlan0") ){
                ErrorReporter.report(e);
            }

            return true;
        }
    }

    private static boolean isIpv6(InetAddress inetAddress) {
        return inetAddress instanceof Inet6Address;
    }
}
