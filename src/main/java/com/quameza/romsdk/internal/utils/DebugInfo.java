package com.quameza.romsdk.internal.utils;

import kotlin.Pair;
import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;

/**
 * Mutable static switches shared process-wide. The defaults are the release values: not
 * debuggable, RELEASE environment, no delays and no forced failures.
 */
public final class DebugInfo {

  private DebugInfo() {}

  @JvmField
  public static boolean sDebuggable = false;
  @JvmField
  @NotNull
  public static Pair<String, ? extends Env> sApi = new Pair<>("https://dispatcher-mobile.uu.163.com", Env.RELEASE);
  @JvmField
  public static int sBlockDot = BlockDotMode.AUTO.ordinal();

  @NotNull
  public static final DebugInfo INSTANCE = new DebugInfo();
  @JvmField
  public static int sSmartBoostItem = 0;
  @JvmField
  public static int sPseudoItem = 0;
  @JvmField
  public static boolean sAddGameRoutesDelay = false;
  @JvmField
  public static boolean sForceMainLinkRunningResultFalse = false;
  @JvmField
  public static boolean sForceMainLinkRunningResultError = false;
  @JvmField
  public static boolean sForceDividerRunningResultFalse = false;
  @JvmField
  public static boolean sForceDividerRunningResultError = false;
  @JvmField
  public static boolean sForceVpnEstablishResultFalse = false;
  @JvmField
  public static boolean sForceVpnEstablishResultError = false;
  @JvmField
  public static boolean sForceReAuthFailed = false;
  @JvmField
  public static boolean sForceConcurrentModificationException = false;
  @JvmField
  public static boolean sForceMiui9VpnFailedResultFalse = false;
  @JvmField
  public static boolean sForceMiui9VpnFailedResultError = false;
  @JvmField
  public static int sVpnBuildDelay = 0;

  public enum Env {
    RELEASE("RELEASE"),
    PREVIEW("PREVIEW"),
    DEBUG("DEBUG");

    /**
     * The argument is discarded. Only the constant's own name remains.
     */
    Env(String debug) {
    }
  }

  public enum BlockDotMode {
    AUTO, OPEN, CLOSE
  }
}
