/*
 * Persists a few app-wide flags in one private SharedPreferences file: an all-acceleration switch
 * stored as one of two string tokens, the package name of the last accelerated app, and a login
 * flag. The typed helpers at the top all go through the String and boolean getValue/setValue
 * pairs. Those reopen the same file on each call and return the caller's default when the context
 * is null. They write with apply(), so a read right after a write in the same process sees the new
 * value before it reaches disk.
 */
package com.obbedex.acc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 封装操作sp
 */
public class SharedPreferencesUtils {

    /**
     * Every helper opens this one file name in MODE_PRIVATE, so all keys below share it; renaming
     * it leaves previously stored values unreachable.
     */
    private static final String PREF_NAME = "mumu-acc-sp";

    public static final String KEY_LOGIN_STATUS = "key_login_status";

    public static final String KEY_ALL_SWITCH = "key_all_switch";

    public static final String PARAM_ALL_SWITCH_OPEN = "param_all_switch_open";

    public static final String PARAM_ALL_SWITCH_CLOSE = "param_all_switch_close";

    public static final String KEY_LAST_ACC_PACKAGE = "key_last_acc_package";

    public static void closeAllAcc(Context context) {
        setValue(context, KEY_ALL_SWITCH, PARAM_ALL_SWITCH_CLOSE);
    }

    public static void openAllAcc(Context context) {
        setValue(context, KEY_ALL_SWITCH, PARAM_ALL_SWITCH_OPEN);
    }

    public static boolean isOpenAllAcc(Context context) {
        // The default is the open token, so the switch reads as on until closeAllAcc has stored
        // the close token; any stored string other than the open token yields false.
        String value = getValue(context, KEY_ALL_SWITCH, PARAM_ALL_SWITCH_OPEN);
        if (PARAM_ALL_SWITCH_OPEN.equals(value)) {
            return true;
        }
        return false;
    }

    public static void storeLastAccPackageName(Context context, String packageName) {
        setValue(context, KEY_LAST_ACC_PACKAGE, packageName);
    }

    public static String getLastAccPackageName(Context context) {
        // Returns null when nothing was ever stored, but an empty string after
        // clearLastAccPackageName, so callers must treat both as no package.
        return getValue(context, KEY_LAST_ACC_PACKAGE, null);
    }

    public static void clearLastAccPackageName(Context context) {
        // Stores an empty string rather than removing the key; clearValue with
        // KEY_LAST_ACC_PACKAGE would instead make getLastAccPackageName return null again.
        setValue(context, KEY_LAST_ACC_PACKAGE, "");
    }

    public static void storeLoginStatus(Context context, boolean loginStatus) {
        setValue(context, KEY_LOGIN_STATUS, loginStatus);
    }

    public static boolean isLoginedBySp(Context context) {
        // False when no login flag has been stored or the context is null.
        return getValue(context, KEY_LOGIN_STATUS, false);
    }

    /**
     * 获取数据，针对String类型
     *
     * @param key          传入键
     * @param defaultValue 传入默认值
     */
    public static String getValue(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        // The key's stored type must be a String; reading a key written through the boolean
        // setter, such as KEY_LOGIN_STATUS, makes getString throw ClassCastException.
        return sharedPreferences.getString(key, defaultValue);
    }


    /**
     * 设置数据，针对String类型
     */
    public static void setValue(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        try {
            final SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor shareEditor = sharedPreferences.edit();
            shareEditor.putString(key, value);
            // apply() updates memory at once and writes to disk in the background, so this returns
            // before the value is durable; exceptions are only printed.
            shareEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据，针对boolean类型
     *
     * @param key          传入键
     * @param defaultValue 传入默认值
     */
    public static boolean getValue(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }

        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * 设置数据，针对boolean类型
     */
    public static void setValue(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }


        try {
            final SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor shareEditor = sharedPreferences.edit();
            shareEditor.putBoolean(key, value);
            shareEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the key, so both getters fall back to the caller's default; unlike the setters, this
     * method does not catch exceptions.
     */
    public static void clearValue(Context context, String key) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor shareEditor = sharedPreferences.edit();
        shareEditor.remove(key);
        shareEditor.apply();
    }

}
