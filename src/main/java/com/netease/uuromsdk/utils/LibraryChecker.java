/*
 * Checks by class name whether two optional libraries are on the classpath and logs the jar that
 * is missing. hasAllOptionalLibs needs both.
 */
package com.netease.uuromsdk.utils;

import com.netease.ps.framework.utils.Logger;

public class LibraryChecker {
  public static boolean hasAllOptionalLibs() {
    return hasImageLoader() && hasAsyncHttpClient();
  }

  public static boolean hasImageLoader() {
    try {
      // A ClassNotFoundException means the library is absent.
      Class.forName("com.nostra13.universalimageloader.core.ImageLoader");
      return true;
    } catch (final ClassNotFoundException e) {
      Logger.log("universal-image-loader-1.9.5.jar missing");
      return false;
    }
  }

  public static boolean hasAsyncHttpClient() {
    try {
      Class.forName("com.loopj.android.http.AsyncHttpClient");
      return true;
    } catch (final ClassNotFoundException e) {
      Logger.log("android-async-http-1.4.5.jar missing");
      return false;
    }
  }
}
