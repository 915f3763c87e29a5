package com.netease.ps.framework.utils;

/**
 * Defines some mathematical utility functions
 */
public class MathUtils {
    /**
     * Expects min <= max. Otherwise values below min get min and all others get max.
     */
    public static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    /**
     * Same rule as the float version: expects min <= max.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    /**
     * Calculate the sum of squares of values
     *
     * @param values an array of values
     * @return the sum of squares of values
     */
    public static double sumOfSquares(double[] values) {
        // Null or empty input gives 0 in this and the methods below.
        if (values == null || values.length == 0) {
            return 0.0;
        }
        double sum = 0.0;
        for (double value : values) {
            sum += value * value;
        }
        return sum;
    }

    /**
     * Calculate the mean of values
     *
     * @param values an array of values
     * @return the mean of values
     */
    public static double mean(double[] values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        return sum(values) / values.length;
    }

    /**
     * Calculate the standard deviation of values
     *
     * @param values an array of values
     * @return the standard deviation of values
     */
    public static double standardDeviation(double[] values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        // abs absorbs small negative variances caused by rounding.
        return Math.sqrt(Math.abs(variance(values)));
    }

    /**
     * Calculate the sum of values
     *
     * @param values an array of values
     * @return the sum of values
     */
    public static double sum(double[] values) {
        if (values == null || values.length == 0) {
            return 0.0;
        }
        double sum = 0.0;
        for (double value : values) {
            sum += value;
        }
        return sum;
    }

    /**
     * Calculate the variance of values
     *
     * @param values an array of values
     * @return the variance of values
     */
    public static double variance(double[] values) {
        if (values == null || values.length == 0) {
            return 0;
        }
        double sumOfSquares = sumOfSquares(values);
        double mean = mean(values);
        // Population variance as E[x^2] - mean^2 over n. For {1,2,3}: squares sum to 14, mean is
        // 2, so (14 - 3*4)/3 = 0.667.
        return (sumOfSquares - values.length * mean * mean) / values.length;
    }
}
