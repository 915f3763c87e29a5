/*
 * Formats a byte count as megabytes with one decimal, e.g. 1572864 becomes "1.5M".
 */
package com.obbedex.acc;

public class FormatUtils {
    public static final float ONE_M = 1024 * 1024f;


    public static String formatSize(long size) {

        float mSize = size / ONE_M;

        String unit = "M";

        return String.format("%.1f" + unit, mSize);
    }
}
