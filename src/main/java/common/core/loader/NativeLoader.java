package common.core.loader;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads a native library of the app (lib&lt;name&gt;.so) once per process.
 */
public class NativeLoader {
    private static final Set<String> loaded = new HashSet<>();

    public static synchronized void loadLibrary(Context context, String name) {
        if (loaded.contains(name)) {
            return;
        }
        System.loadLibrary(name);
        loaded.add(name);
    }
}
