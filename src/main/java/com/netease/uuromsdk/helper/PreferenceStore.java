/*
 * Wraps the app's default SharedPreferences. Chainable setters queue changes on one editor until
 * apply or commit is called, and getters read straight from the stored preferences. Strings can be
 * stored encrypted through Crypto and read back decrypted.
 */
package com.netease.uuromsdk.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.netease.uuromsdk.utils.Crypto;

public class PreferenceStore {

    private SharedPreferences prefs;
    /**
     * There is one editor per instance, so every put and remove on this object is written
     * together, and nothing is saved before apply or commit.
     */
    private SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public int getInt(String key, int defaultVal)
    {
        return this.prefs.getInt(key, defaultVal);
    }

    public PreferenceStore remove(String key) {
        editor.remove(key);
        return this;
    }

    public PreferenceStore putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    /**
     * A null Integer throws NullPointerException when it is unboxed for the editor; putBoolean
     * behaves the same way with a null Boolean.
     */
    public PreferenceStore putInt(String key, Integer value)
    {
        this.editor.putInt(key, value);
        return this;
    }


    public void apply() {
        editor.apply();
    }

    public boolean commit() {
        return editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return prefs.getBoolean(key, defaultVal);
    }




    public PreferenceStore putEncryptedString(String key, String value) {
        editor.putString(key, Crypto.encrypt(value));
        return this;
    }

    /**
     * Returns defaultVal without decrypting when the key is missing or the stored text equals
     * defaultVal. For example, a missing key with default null returns null.
     */
    public String getDecryptedString(String key, String defaultVal) {
        String encrypted = prefs.getString(key, defaultVal);
        if (encrypted == null || encrypted.equals(defaultVal))
            return defaultVal;

        return Crypto.decrypt(encrypted);
    }
}
