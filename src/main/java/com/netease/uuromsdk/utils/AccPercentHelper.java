/*
 * Returns a made-up percentage that drifts from the one the previous call returned, which is kept
 * in PreferenceStore under "last_acc_percent". Each call reads the saved value, derives the next
 * one, pulls it back into range and toward the old value, saves it and returns it.
 */
package com.netease.uuromsdk.utils;

import android.content.Context;

import com.netease.uuromsdk.helper.PreferenceStore;

import java.util.Random;

public class AccPercentHelper {
  public static int computeAccPercent(Context context) {
    final PreferenceStore ps = new PreferenceStore(context);
    final int lastPercentage = ps.getInt("last_acc_percent", 0);
    final Random r = new Random();
    int nextPercentage = 0;

    // A saved 0 means no earlier value. Because nextInt() can be negative, nextInt() % 21 runs
    // from -20 to 20, so the step is -30..10, and nextInt() % 5 runs from -4 to 4.
    if (lastPercentage != 0) {
      nextPercentage = lastPercentage + (r.nextInt() % 21 - 10);
    } else {
      nextPercentage = 80 + r.nextInt() % 5;
    }

    if (nextPercentage < 80) {
      nextPercentage = 80 + r.nextInt() % 5;
    } else if (nextPercentage > 200) {
      nextPercentage = 200 - r.nextInt() % 5;
    }

    // Limits the jump from the saved value. For example, last 100 and next 115 becomes 100 + 5 +
    // (-4..4), which is 101..109.
    if (lastPercentage != 0) {
      if (nextPercentage - lastPercentage > 10) {
        nextPercentage = lastPercentage + 5 + r.nextInt() % 5;
      }
      if (nextPercentage - lastPercentage < -10) {
        nextPercentage = lastPercentage - 5 - r.nextInt() % 5;
      }
    }

    if (nextPercentage > 999) {
      nextPercentage = 999 - r.nextInt() % 10;
    }

    if (nextPercentage < 0) {
      nextPercentage = 80;
    }

    ps.putInt("last_acc_percent", nextPercentage).apply();

    return nextPercentage;
  }
}
