/*
 * Reads two system properties once, at class load, and sets each flag only on an exact match of
 * "true" or "1".
 */
package com.obbedex.acc;

import com.obbedex.acc.util.MultiDisplayUtils.PropertyUtils;

public class EngineUtil {
    public static boolean IS_ASSISTANT = "true".equals(PropertyUtils.get("ro"
            + ".build.version.assistant", null));
    public static boolean IS_NEBULA = "1".equals(PropertyUtils.get("ro.build.version.nebula", null));

}
