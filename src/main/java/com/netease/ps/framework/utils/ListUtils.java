/*
 * Picks one element of a list at random.
 */
package com.netease.ps.framework.utils;

import java.util.List;
import java.util.Random;

public class ListUtils {
    /**
     * One shared Random; nextInt(size) gives an index from 0 to size - 1.
     */
    private static final Random RANDOM = new Random();

    /**
     * A random element, or null for a null or empty list.
     */
    public static <T> T pick(List<T> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(RANDOM.nextInt(list.size()));
    }
}
