package com.bumptech.glide.load.d.c;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.a.a.f;

public final class a_2 {
    private static volatile boolean a;

    static {
        a = true;
    }

    public static Drawable a(Context context, int resourceId, Resources.Theme theme) {
        return a(context, context, resourceId, theme);
    }

    public static Drawable a(Context context, Context librarySafeContext, int resourceId) {
        return a(context, librarySafeContext, resourceId, null);
    }

    private static Drawable a(Context context, Context librarySafeContext, int resourceId, Resources.Theme theme) {
        try {
            if (a) {
                return b(librarySafeContext, resourceId, theme);
            }
        } catch (NoClassDefFoundError e) {
            a = false;
        } catch (IllegalStateException e2) {
            if (context.getPackageName().equals(librarySafeContext.getPackageName())) {
                throw e2;
            }
            return android.support.v4.a.a_2.a(librarySafeContext, resourceId);
        } catch (Resources.NotFoundException e3) {
            // Fall through to the framework loader below.
        }
        if (theme == null) {
            theme = librarySafeContext.getTheme();
        }
        return c(librarySafeContext, resourceId, theme);
    }

    private static Drawable b(Context context, int resourceId, Resources.Theme theme) {
        if (theme != null) {
            context = new android.support.v7.view.c(context, theme);
        }
        return android.support.v7.b.a.a_2.b(context, resourceId);
    }

    private static Drawable c(Context context, int resourceId, Resources.Theme theme) {
        return f.a(context.getResources(), resourceId, theme);
    }
}
