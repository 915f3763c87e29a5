/*
 * Loads build.prop from the system root directory into a Properties table and answers lookups from
 * it. Each getInstance reads the file again, and a file that cannot be read surfaces as an
 * IOException from getInstance.
 */
package com.netease.uuromsdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system build properties, read from /system/build.prop.
 */
public class SystemProperties {
    private final Properties properties = new Properties();

    private SystemProperties() throws IOException {
        InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            // Closes the stream even when load throws.
            IoUtils.closeQuietly(in);
        }
    }

    public static SystemProperties getInstance() throws IOException {
        return new SystemProperties();
    }

    public String get(String key, String defaultValue) {
        // Returns defaultValue when the key is absent.
        return properties.getProperty(key, defaultValue);
    }
}
