/*
 * Global switches and the selected endpoint with its environment, kept in public static fields
 * with their defaults and read and written directly without synchronization. The private
 * constructor and INSTANCE leave a single object, while every field is static.
 */
package com.quameza.romsdk.internal.utils;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public final class DebugInfo {

  private DebugInfo() {}

  public static boolean sDebuggable = false;
  @NotNull
  public static Pair<String, ? extends Env> sApi = new Pair<>("https://dispatcher-mobile.uu.163.com", Env.RELEASE);
  /**
   * Stored as a BlockDotMode ordinal, so 0 is AUTO, 1 OPEN and 2 CLOSE; reordering the enum
   * changes what stored numbers mean.
   */
  public static int sBlockDot = BlockDotMode.AUTO.ordinal();

  @NotNull
  public static final DebugInfo INSTANCE = new DebugInfo();
  public static int sSmartBoostItem = 0;
  public static int sPseudoItem = 0;
  public static boolean sAddGameRoutesDelay = false;
  public static boolean sForceMainLinkRunningResultFalse = false;
  public static boolean sForceMainLinkRunningResultError = false;
  public static boolean sForceDividerRunningResultFalse = false;
  public static boolean sForceDividerRunningResultError = false;
  public static boolean sForceVpnEstablishResultFalse = false;
  public static boolean sForceVpnEstablishResultError = false;
  public static boolean sForceReAuthFailed = false;
  public static boolean sForceConcurrentModificationException = false;
  public static boolean sForceMiui9VpnFailedResultFalse = false;
  public static boolean sForceMiui9VpnFailedResultError = false;
  public static int sVpnBuildDelay = 0;

  public enum Env {
    RELEASE("RELEASE"),
    PREVIEW("PREVIEW"),
    DEBUG("DEBUG");

    Env(String label) {
    }
  }

  public enum BlockDotMode {
    AUTO, OPEN, CLOSE
  }
}
