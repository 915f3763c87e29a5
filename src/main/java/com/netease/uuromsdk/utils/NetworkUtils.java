/*
 * Reports the state of the mobile, Wi-Fi and VPN networks as short strings, and answers
 * connectivity and background-data checks, using ConnectivityManager and TelephonyManager. Most
 * methods use the app-wide context, while isRestricted and isConnected take one as an argument.
 */
package com.netease.uuromsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.netease.ps.framework.utils.DeviceUtils;

public class NetworkUtils {
  /**
   * Returns "(none)" when there is no mobile network info. It returns 2G, 3G or 4G when the
   * network is connected or connecting and its type is listed. Otherwise it returns the detailed
   * state name.
   */
  public static String getMobileNetworkType() {
    final Context context = AppContext.getContext();
    final ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    final NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if (mobileNetInfo == null) {
      return "(none)";
    }

    if (mobileNetInfo.isConnectedOrConnecting()) {
      final TelephonyManager tm =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // Each listed type returns at once. An unlisted type falls through to the detailed state.
      switch (tm.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_IDEN:
          return "2G";

        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_UMTS:
          return "3G";

        case TelephonyManager.NETWORK_TYPE_LTE:
          return "4G";
      }
    }

    // For example, a mobile network that is down gives "DISCONNECTED", and a connected network of
    // an unlisted type gives "CONNECTED".
    return mobileNetInfo.getDetailedState().toString();
  }

  /**
   * Mobile is checked before Wi-Fi, so a connected mobile network wins even when Wi-Fi is also up.
   * A connected mobile network of an unlisted type stays "(unknown)" and does not fall back to
   * "WIFI".
   */
  public static String getActiveNetworkType() {
    final Context context = AppContext.getContext();
    final ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    final NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    String result = "(unknown)";

    // Requires isConnected here, whereas getMobileNetworkType also accepts a network that is still
    // connecting.
    if (mobileNetInfo != null && mobileNetInfo.isConnected()) {
      final TelephonyManager tm =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      switch (tm.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_IDEN:
          result = "2G";
          break;

        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_UMTS:
          result = "3G";
          break;

        case TelephonyManager.NETWORK_TYPE_LTE:
          result = "4G";
          break;
      }
    } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
      result = "WIFI";
    }

    return result;
  }

  /**
   * Returns "(none)" when the VPN network has no info, its detailed state name otherwise, and
   * "(unknown)" where querying is not supported.
   */
  public static String getVpnState() {
    final ConnectivityManager cm =
        (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    // The VPN network is only queried where the device supports it
    if (DeviceUtils.isVpnQuerySupported()) {
      final NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
      if (info == null) {
        return "(none)";
      }

      return info.getDetailedState().toString();
    }

    return "(unknown)";
  }

  public static String getWifiState() {
    final ConnectivityManager cm =
        (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Returns "(none)" when there is no Wi-Fi network info; otherwise returns its detailed state
    // name.
    final NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (info == null) {
      return "(none)";
    }

    return info.getDetailedState().toString();
  }

  /**
   * True when the user restricted this app's background data (Data Saver), from API 24 on.
   */
  public static boolean isRestricted(Context context) {
    final ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // The version check runs first, so getRestrictBackgroundStatus is never called before API 24.
    // Whitelisted and disabled statuses both give false.
    return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
        && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
  }

  public static boolean isConnected(Context context) {
    final ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Looks only at the active network. With no active network the result is null, which gives
    // false.
    final NetworkInfo info = cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
