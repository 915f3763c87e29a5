/*
 * Holds process-wide SDK settings as public static fields that any code can read or reassign at
 * run time, with no synchronization. They include a fixed list of package names, session and
 * tunnel parameters, client identity values and a tri-state flag for whether the screen is
 * obscured, read through isScreenObscured. Several values are captured when a class is first
 * initialized, so later changes elsewhere do not reach them.
 */
package com.quameza.romsdk.internal.core;

import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Conf {
    /**
     * Fields here are fixed the first time ConfDefaults is touched.
     */
    public static final class ConfDefaults {
        public static final String BASE_URL = SettingsKeys.Urls.BASE_URL;
        /**
         * Computed once from ApiConfig's host at that moment. A later setHost does not update it,
         * and if host is still null the value starts with "null".
         */
        public static final String PAY_URL = ApiConfig.Endpoints.getPayUrl();
    }

    /**
     * Filled by an instance initializer in an anonymous ArrayList subclass; the list stays mutable
     * and nothing prevents duplicate entries.
     */
    public static List<String> DISALLOWED_APPLICATIONS = new ArrayList<String>() {
        {
            add("com.google.android.youtube");
            add("com.google.android.apps.youtube.vr");
            add("com.google.android.apps.youtube.gaming");
            add("com.google.android.apps.plus");
            add("com.google.android.talk");
            add("com.android.vending");
            add("com.panda.videoliveplatform");
            add("air.tv.douyu.android");
            add("com.duowan.kiwi");
            add("tv.danmaku.bili");
            add("com.bilibili.bilibililive");
            add("com.gameabc.zhanqiAndroid");
            add("com.longzhu.tga");
            add("com.huomaotv.mobile");
            add("com.maimiao.live.tv");
            add("com.kascend.chushou");
            add("com.huajiao");
            add("com.youku.crazytogether");
            add("com.baidu.tieba");
            add("com.smile.gifmaker");
            add("com.android.chrome");
            add("com.UCMobile");
            add("mark.via");
            add("org.mozilla.firefox");
            add("com.ijinshan.browser");
            add("com.oupeng.mini.android");
            add("com.oupeng.browser");
            add("com.qihoo.browser");
            add("com.baidu.browser.apps");
            add("com.jiubang.browser");
            add("sogou.mobile.explorer");
            add("com.qihoo.chrome360");
            add("com.mx.browser");
            add("com.ijinshan.browser_fast");
            add("com.tencent.mtt.intl");
            add("com.UCMobile.intl");
            add("com.opera.mini.native");
            add("mobi.mgeek.TunnyBrowser");
            add("com.ksmobile.cb");
            add("com.chrome.beta");
            add("com.chrome.dev");
            add("com.chrome.canary");
            add("com.baidu.browser.inter");
            add("com.opera.browser.beta");
            add("com.facebook.orca");
            add("com.facebook.katana");
            add("com.facebook.lite");
            add("com.facebook.moments");
            add("com.facebook.mlite");
            add("com.facebook.pages.app");
            add("com.facebook.groups");
            add("com.facebook.Mentions");
            add("com.facebook.adsmanager");
            add("me.msqrd.android");
            add("com.facebook.work");
            add("com.facebook.workchat");
            add("com.facebook.soundclips");
            add("com.facebook.arstudio.player");
            add("com.facebook.shout");
            add("com.facebook.f8");
            add("com.facebook.selfied");
            add("com.facebook.Origami");
            add("com.facebook.strobe");
            add("com.twitter.android");
            add("com.instagram.android");

        }
    };

    public static String VpnSessionName = "RomSDK";
    /**
     * Both keepalive settings default to 30000 and can be changed independently.
     */
    public static int MAINLINK_KEEPALIVE_TIME = 30000;
    public static int MAINLINK_KEEPALIVE_TIME_WHEN_LOCK = 30000;
    public static boolean ENABLE_LOGCAT_LOGGER;
    public static int TUN_MTU = 1400;
    /**
     * Empty string, not null, until an id is assigned.
     */
    public static String UserId = "";
    /**
     * Read once, when Conf is initialized.
     */
    public static String ClientBrand = Build.BRAND;
    /**
     * Null until something assigns a map.
     */
    public static HashMap<String, String> ClientHeaderMap;
    /**
     * Boxed so that null can mean "never set", distinct from an explicit false.
     */
    private static Boolean SCREEN_IS_OBSCURED = null;
    public static boolean ALLOW_USE_ANDROID_ID = true;

    public static boolean isScreenObscured() {
        // The null check avoids an unboxing NullPointerException and treats an unset flag as not
        // obscured.
        return SCREEN_IS_OBSCURED != null && SCREEN_IS_OBSCURED;
    }

    public static void setScreenIsObscured(boolean screenIsObscured) {
        SCREEN_IS_OBSCURED = screenIsObscured;
    }

    public static boolean sVpnRevoke = false;
    /**
     * Starts at -1 until a caller sets it.
     */
    public static int sVpnIntentFlags = -1;

    public static final int UDP_ECHO_PORT = 9999;

}
