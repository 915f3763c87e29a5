/*
 * Picks the display that new UI should appear on by reading a system property that names the
 * focused display, and records whether that choice differs from the previous call.
 * getFocusDisplayContext turns the property into a Display and wraps the given context for it. It
 * then reads the display id back from the wrapped context and compares it with the stored id.
 * hasFocusChanged and getLastFocusDisplayId report on the most recent call, since the state is
 * static and shared. PropertyUtils reaches the hidden SystemProperties get and set methods through
 * reflection.
 */
package com.obbedex.acc.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import java.lang.reflect.Method;

public class MultiDisplayUtils {
    private static final String PROP_NEMU_FOCUSED_DISPLAY = "nemud.current.focused_display";
    /**
     * Starts at 0, which equals Display.DEFAULT_DISPLAY, so a first call that resolves to the
     * default display reports no change.
     */
    private static int lastFocusDisplayId;
    private static boolean sHasFocusChanged;

    /**
     * Any reflection failure, or a null Display, falls back to DEFAULT_DISPLAY, so this method
     * always returns an id.
     */
    private static int getDisplayIdFromContext(Context context) {
        int displayId = Display.DEFAULT_DISPLAY;
        try {
            Method getDisplay = context.getClass().getMethod("getDisplay");
            getDisplay.setAccessible(true);
            Display display = (Display) getDisplay.invoke(context);
            if (display != null) {
                displayId = display.getDisplayId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayId;
    }

    public static Context getFocusDisplayContext(Context context) {
        // The flag is cleared first, so a null context or an unchanged display both leave
        // hasFocusChanged false.
        sHasFocusChanged = false;
        if (context == null) {
            return null;
        }
        // A non-numeric property value makes parseInt throw NumberFormatException, which is not
        // caught here. If no display exists for the id, getDisplay returns null and the context is
        // left as given.
        int displayId = Integer.parseInt(PropertyUtils.get(PROP_NEMU_FOCUSED_DISPLAY, "0"));
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = manager.getDisplay(displayId);
        if (display != null) {
            context = context.createDisplayContext(display);
        }
        // The id is read back from the context rather than taken from the property. For example, a
        // property of 2 with no display 2 leaves the original context, and its own display id is
        // the one recorded.
        int contextDisplayId = getDisplayIdFromContext(context);
        if (lastFocusDisplayId != contextDisplayId) {
            lastFocusDisplayId = contextDisplayId;
            sHasFocusChanged = true;
        }
        return context;
    }

    public static int getLastFocusDisplayId(){
        return lastFocusDisplayId;
    }

    public static boolean hasFocusChanged() {
        return sHasFocusChanged;
    }

    public static class PropertyUtils {
        /**
         * Volatile fields with double-checked locking resolve each Method once and publish it to
         * all threads.
         */
        private static volatile Method get, set;

        /**
         * 读取系统参数配置
         *
         * @param key          字段
         * @param defaultValue 默认值
         */
        public static String get(String key, String defaultValue) {
            String value = defaultValue;
            try {
                if (get == null) {
                    synchronized (PropertyUtils.class) {
                        if (get == null) {
                            final String cls = "android.os.SystemProperties";
                            Class<?> clazz = Class.forName(cls);
                            get = clazz.getDeclaredMethod("get", String.class, String.class);
                        }
                    }
                }
                // SystemProperties.get is static, so the receiver is null. Any Throwable,
                // including a missing class, leaves the default value.
                value = (String) get.invoke(null, key, defaultValue);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return value;
        }

        public static void set(String key, String val) {
            try {
                if (set == null) {
                    synchronized (PropertyUtils.class) {
                        if (set == null) {
                            final String cls = "android.os.SystemProperties";
                            Class<?> clazz = Class.forName(cls);
                            set = clazz.getDeclaredMethod("set", String.class, String.class);
                        }
                    }
                }
                // Failures are printed and ignored, and the caller receives no result.
                set.invoke(null, key, val);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
