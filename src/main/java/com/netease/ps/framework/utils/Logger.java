/*
 * Debug logging that stays silent until setEnabled(true) is called. Each log call builds a fresh
 * stack trace and stores the caller's file, method and line in shared static fields. It then
 * writes the message at debug level, tagged with the caller's file name and prefixed by
 * "[method:line]". A null argument is logged at error level instead.
 */
package com.netease.ps.framework.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class Logger {

    private static boolean enabled = false;
    static String callerFile;
    static String callerMethod;
    static int callerLine;

    private static String decorate(String message) {
        return "[" + callerMethod + ":" + callerLine + "]" + message;
    }

    public static void log(Object object) {
        if (!enabled) {
            return;
        }
        // Frame 0 of this new Throwable is log itself, so index 1 in recordCaller is the method
        // that called log.
        recordCaller(new Throwable().getStackTrace());
        if (object == null) {
            Log.e(callerFile, decorate("log content is null"));
        } else if (object instanceof Float || object instanceof Double || object instanceof Integer) {
            Log.d(callerFile, decorate(String.valueOf(object)));
        } else if (object instanceof String) {
            Log.d(callerFile, decorate((String) object));
        } else if (object instanceof JSONObject || object instanceof JSONArray) {
            Log.d(callerFile, decorate(object.toString()));
        } else if (object instanceof byte[]) {
            // The bytes are decoded with the platform default charset.
            Log.d(callerFile, decorate(new String((byte[])object)));
        } else {
            String msg = object.toString();
            Log.d(callerFile, decorate(msg));
        }
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Must be handed a trace taken directly inside log; from any deeper frame, index 1 would name
     * the wrong caller.
     */
    private static void recordCaller(StackTraceElement[] stackTraceElements) {
        callerFile = stackTraceElements[1].getFileName();
        callerMethod = stackTraceElements[1].getMethodName();
        callerLine = stackTraceElements[1].getLineNumber();
    }
}
