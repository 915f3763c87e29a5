/*
 * Writes one flag for each denied permission to private preferences.
 */
package com.netease.uuromsdk.activity;

import android.content.Context;

/**
 * Remembers the permissions the user denied, and whether for good, in the preferences file "permission_denied".
 */
class PermissionRecorder {
  static void recordDenied(Context context, String permission, boolean permanent) {
    // Keyed by permission name, so a later denial overwrites the flag; apply updates memory at
    // once and writes to disk in the background.
    context.getSharedPreferences("permission_denied", Context.MODE_PRIVATE).edit().putBoolean(permission, permanent).apply();
  }
}
