/*
 * Single-method sink that receives each log message as a string.
 */
package com.quameza.romsdk;

/**
 * 日志回调
 */
public interface OnLogListener {

    void onLog(String msg);
}
