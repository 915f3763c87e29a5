/*
 * Holds the intent extra keys shared by the store and receiver broadcasts. EXTRA_PACKAGE and
 * EXTRA_PKG are separate keys used by different actions. MODULE is a value, not a key: fillIntent
 * sends it under EXTRA_MODULE.
 */
package com.obbedex.acc;

public class Extras {
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_PKG = "pkg";
    public static final String EXTRA_APP_STATE = "app_state";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_VERSION = "version";
    public static final String EXTRA_MODULE = "module";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ICON = "icon";
    public static final String EXTRA_ICON_URL = "icon_url";
    public static final String EXTRA_DOWNLOAD_ID = "download_id";
    public static final String EXTRA_DOWNLOAD_URL = "download_url";
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_PRE_INSTALLATION = "pre_installation";
    public static final String MODULE = "MuMu加速";
}
