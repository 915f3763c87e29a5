/*
 * Null-tolerant validity checks for Validatable objects and strings. The collection variants reuse
 * the single-item checks and stop at the first element that fails.
 */
package com.netease.ps.framework.utils;

import android.text.TextUtils;

import base.common.core.data.json.Validatable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ValidationUtils {

    public static boolean isValid(Validatable object) {
        return object != null && object.isValid();
    }


    /**
     * A null collection gives false, but an empty one gives true. An element fails when it is null
     * or has zero length, following TextUtils.isEmpty.
     */
    public static boolean allNotEmpty(Collection<String> strings) {
        if (null == strings) {
            return false;
        }

        for (String s : strings) {
            if (!allStringsNotEmpty(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null list gives false and an empty list gives true. A null element fails because isValid
     * rejects null.
     */
    public static <T extends Validatable> boolean allValid(List<T> items) {
        if (null == items) {
            return false;
        }

        for (T item : items) {
            if (!isValid(item)) {
                return false;
            }
        }

        return true;
    }


    /**
     * Calling with no arguments passes an empty array and returns true; only a null array returns
     * false.
     */
    public static boolean allStringsNotEmpty(String... strings) {
        if (strings == null) {
            return false;
        }

        for (String string : strings) {
            if (TextUtils.isEmpty(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops invalid and null items in place through the iterator, so the list must support
     * removal. Returns that same list, or a new empty list when given null.
     */
    public static <T extends Validatable> List<T> removeInvalid(List<T> items) {
        if (null == items) {
            return new ArrayList<T>();
        }

        Iterator<T> iterator = items.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            if (!isValid(item)) {
                iterator.remove();
            }
        }
        return items;
    }
}
