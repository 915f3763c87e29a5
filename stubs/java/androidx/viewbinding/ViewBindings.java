// Stand-in for androidx.viewbinding.ViewBindings (androidx.databinding:viewbinding, not served by Maven Central).
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** The lookup the generated bindings use to find their views below the root. */
public final class ViewBindings {
    private ViewBindings() {
    }

    /**
     * Searches the children of rootView (not rootView itself) for the id, child by child; null
     * when rootView has no children or none holds the id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }
}
