/*
 * True only when the array is non-null and no element is null or empty; zero arguments yield true.
 */
package com.netease.uuromsdk.utils;

import android.text.TextUtils;

public class NonEmptyChecker {
    public static boolean allNonEmpty(String... args)
    {
        if ( args == null){
            return false;
        }

        for ( String one : args){
            if ( TextUtils.isEmpty(one) ){
                return false;
            }
        }

        return true;
    }
}
