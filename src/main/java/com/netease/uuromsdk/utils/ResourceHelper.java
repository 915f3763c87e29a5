/*
 * Looks up Android resource ids by name at run time, using reflection on the app's generated R
 * class, which it finds by the context's package name. Both lookups pick the nested class whose
 * name after the '$' equals the resource type, such as R$layout, and then read the named public
 * static field from it. The typed helpers only fix the type string. Any lookup failure is printed
 * and becomes 0 or null instead of an exception.
 */
package com.netease.uuromsdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {


    public static int getResId(Context context, String resType, String itemName) {
        final String resPkg = context.getPackageName();
        try {
            // Throws ClassNotFoundException, caught below, when no R class exists directly under
            // the package name.
            Class<?> clazz = Class.forName(resPkg + ".R");

            //步骤一
            Class<?> [] sunClasses = clazz.getClasses();
            Class<?> sunClass = null;

            //步骤二
            for (int i = 0; i < sunClasses.length; i++) {
                // Nested class names have the form outer$inner, so element 1 is the resource type:
                // for pkg.R$drawable it is "drawable".
                if(sunClasses[i].getName().split("\\$")[1].equals(resType)) {
                    sunClass = sunClasses[i];
                    break;
                }
            }

            //步骤三
            if (sunClass != null) {
                Field field = sunClass.getField(itemName);
                // The field is static, so the object argument is ignored. When no nested class
                // matches the type, sunClass stays null and the method falls through to return 0.
                return field.getInt(sunClass);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // 0 also stands for a missing name, type or R class, so callers cannot tell those cases
        // apart.
        return 0;
    }

    public static int[] getResIntArray(Context context, String resType, String itemName) {
        final String resPkg = context.getPackageName();
        try {
            Class<?> clazz = Class.forName(resPkg + ".R");

            //步骤一
            Class<?> [] sunClasses = clazz.getClasses();
            Class<?> sunClass = null;

            //步骤二
            for (int i = 0; i < sunClasses.length; i++) {
                if(sunClasses[i].getName().split("\\$")[1].equals(resType)) {
                    sunClass = sunClasses[i];
                    break;
                }
            }

            //步骤三
            if (sunClass != null && sunClass.getField(itemName).get(sunClass) != null) {
                if (sunClass.getField(itemName).get(sunClass).getClass().isArray()) {
                    return (int[]) sunClass.getField(itemName).get(sunClass);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static int getStyleableResId(Context context, String itemName) {
        return getResId(context, "styleable", itemName);
    }

    public static int[] getStyleableArray(Context context, String itemName) {
        return getResIntArray(context, "styleable", itemName);
    }

    public static int getLayoutResId(Context context, String itemName) {
        return getResId(context, "layout", itemName);
    }

    public static int getDrawableResId(Context context, String itemName) {
        return getResId(context, "drawable", itemName);
    }

    public static int getColorResId(Context context, String itemName) {
        return getResId(context, "color", itemName);
    }

    public static int getDimenResId(Context context, String itemName) {
        return getResId(context, "dimen", itemName);
    }

    public static int getIdResId(Context context, String itemName) {
        return getResId(context, "id", itemName);
    }
}
