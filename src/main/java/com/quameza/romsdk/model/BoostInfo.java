/*
 * A single-flag model for the boost setting, set by the constructor and publicly writable.
 */
package com.quameza.romsdk.model;

public class BoostInfo {
  /** 是否开启智能加速 */
  public boolean smartBoost;

  public BoostInfo(boolean smartBoost) {
    this.smartBoost = smartBoost;
  }

}
