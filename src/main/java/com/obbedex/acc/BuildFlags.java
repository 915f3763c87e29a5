/*
 * Flags read once from system properties when the class loads; a missing property or any other
 * value gives false.
 */
package com.obbedex.acc;

import com.obbedex.acc.util.MultiDisplayUtils.PropertyUtils;

public class BuildFlags {
    public static boolean assistantRom = "true".equals(PropertyUtils.get("ro.build.version.assistant", null));
    public static boolean nebulaRom = "1".equals(PropertyUtils.get("ro.build.version.nebula", null));
}
