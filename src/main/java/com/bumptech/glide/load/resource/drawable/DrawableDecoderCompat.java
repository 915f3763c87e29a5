/*
 * Loads a drawable by resource id, trying AppCompatResources first and falling back to
 * ResourcesCompat. A static flag records for the whole process that the AppCompat classes are
 * missing, so after one NoClassDefFoundError every later call goes straight to the fallback. A
 * theme, when given, is applied by wrapping the context for AppCompat or is passed to
 * ResourcesCompat.
 */
package com.bumptech.glide.load.resource.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.view.ContextThemeWrapper;

public final class DrawableDecoderCompat {
    /**
     * Volatile, so once one thread turns AppCompat off, every thread sees it.
     */
    private static volatile boolean shouldCallAppCompatResources = true;

    public static Drawable getDrawable(Context context, int resourceId, Resources.Theme theme) {
        // Passes the same context twice, so on this path an IllegalStateException from AppCompat
        // is always rethrown.
        return getDrawable(context, context, resourceId, theme);
    }

    public static Drawable getDrawable(Context context, Context librarySafeContext, int resourceId) {
        return getDrawable(context, librarySafeContext, resourceId, null);
    }

    private static Drawable getDrawable(Context context, Context librarySafeContext, int resourceId, Resources.Theme theme) {
        try {
            if (shouldCallAppCompatResources) {
                return loadDrawableV7(librarySafeContext, resourceId, theme);
            }
        } catch (NoClassDefFoundError e) {
            shouldCallAppCompatResources = false;
        } catch (IllegalStateException e2) {
            // Rethrown only when both contexts belong to one package; otherwise the library
            // context loads the drawable through ContextCompat.
            if (context.getPackageName().equals(librarySafeContext.getPackageName())) {
                throw e2;
            }
            return ContextCompat.getDrawable(librarySafeContext, resourceId);
        } catch (Resources.NotFoundException e3) {
            // Fall through to the framework loader below.
        }
        // Without a theme, the library context's own theme is used, so theme attributes in the
        // drawable still resolve.
        if (theme == null) {
            theme = librarySafeContext.getTheme();
        }
        return loadDrawableV4(librarySafeContext, resourceId, theme);
    }

    private static Drawable loadDrawableV7(Context context, int resourceId, Resources.Theme theme) {
        if (theme != null) {
            context = new ContextThemeWrapper(context, theme);
        }
        return AppCompatResources.getDrawable(context, resourceId);
    }

    private static Drawable loadDrawableV4(Context context, int resourceId, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(context.getResources(), resourceId, theme);
    }
}
