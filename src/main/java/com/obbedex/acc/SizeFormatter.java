/*
 * Formats bytes in units of 2^20; for example 1572864 gives "1.5M".
 */
package com.obbedex.acc;

public class SizeFormatter {
    private final static float M = (float) (1 << 20);

    public static String formatMegabytes(long bytes) {
        return String.format("%.1fM", bytes / M);
    }
}
