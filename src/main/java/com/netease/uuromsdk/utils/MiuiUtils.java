/*
 * Detects MIUI, and its V9 release, from system properties read through SystemProperties.
 */
package com.netease.uuromsdk.utils;

import android.content.ComponentName;

import java.io.IOException;

public class MiuiUtils {

  private static final ComponentName POWER_HIDE_ACTIVITY =
      new ComponentName(
          "com.miui.powerkeeper",
          "com.miui.powerkeeper.ui.PowerHideModeActivity");

  public static boolean isMiui() {
    try {
      final SystemProperties sp = SystemProperties.getInstance();
      // Any one of the three properties being present counts as MIUI.
      return sp.get("ro.miui.ui.version.code", null) != null
          || sp.get("ro.miui.ui.version.name", null) != null
          || sp.get("ro.miui.internal.storage", null) != null;
    } catch (final IOException e) {
      // Treats properties that cannot be read as "not MIUI".
      return false;
    }
  }

  public static boolean isMiuiV9() {
    try {
      final SystemProperties sp = SystemProperties.getInstance();
      final String miuiVersionName = sp.get("ro.miui.ui.version.name", null);
      // Requires an exact match, so "V10" or a missing property gives false.
      return "V9".equals(miuiVersionName);
    } catch (final IOException e) {
      return false;
    }
  }
}
