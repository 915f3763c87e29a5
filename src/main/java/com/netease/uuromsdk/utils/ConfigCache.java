/*
 * Persists SDK settings in a PreferenceStore. The JSON of the server config, the score config and
 * the proxy cache is stored encrypted, while the multi-tunnel flag is a plain boolean. The server
 * config is also kept in a static field. Readers call ensureConfigLoaded, which fills that field
 * from storage when first needed, and saveConfig replaces both copies together.
 */
package com.netease.uuromsdk.utils;

import com.netease.ps.framework.utils.ValidationUtils;
import com.netease.uuromsdk.common.SdkConfig;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.model.Config;
import com.netease.uuromsdk.model.response.ConfigResponse;
import com.netease.uuromsdk.vpn.AccRulePair;

import base.common.core.data.json.JsonFormatter;

import java.util.ArrayList;
import java.util.List;

public class ConfigCache {
    /**
     * Created when the class loads, so AppContext must already hold a context the first time
     * ConfigCache is touched.
     */
    private static PreferenceStore prefs = new PreferenceStore(AppContext.getContext());
    private static ConfigResponse config = null;

    /**
     * Parses afresh on every call and does not fill the cached field. Missing or invalid JSON
     * gives null.
     */
    public static ConfigResponse loadConfig() {
        String str = prefs.getDecryptedString("config", null);
        if (str == null) {
            return null;
        }
        ConfigResponse config = new JsonFormatter().fromJson(str, ConfigResponse.class);
        if (!ValidationUtils.isValid(config)) {
            return null;
        }
        return config;
    }

    /**
     * commit writes synchronously, unlike the apply used by saveConfig.
     */
    public static void saveScoreConfig(Config config) {
        prefs.putEncryptedString("score_config", new JsonFormatter().toJson(config))
                .commit();
    }

    public static void saveConfig(ConfigResponse newConfig) {
        config = newConfig;
        prefs.putEncryptedString("config", new JsonFormatter().toJson(newConfig))
                .apply();
    }

    public static void setMultiTunnelBoostEnabled(boolean enabled) {
        prefs.putBoolean("multi_tunnel_boost_enable", enabled)
                .apply();
    }

    /**
     * Returns the result of commit, so false means the write did not reach storage.
     */
    public static boolean saveProxyCache(ArrayList<AccRulePair> proxyList) {
        return prefs.putEncryptedString("proxymange_cache", new JsonFormatter().toJson(proxyList))
                .commit();
    }

    public static List<String> getDisallowedApplications() {
        ensureConfigLoaded();
        // A null or empty server list falls back to SdkConfig.excludedApps.
        if (config != null && config.disallowedApplications != null && config.disallowedApplications.size() != 0) {
            return config.disallowedApplications;
        } else {
            return SdkConfig.excludedApps;
        }
    }

    public static ArrayList<String> getDomainBlackList() {
        ensureConfigLoaded();
        if (config == null) {
            return new ArrayList<>();
        }

        return config.domainBlackList;
    }

    public static ArrayList<AccRulePair> getProxyCache() {
        String proxyCache = prefs.getDecryptedString("proxymange_cache", null);
        if (proxyCache == null) {
            return null;
        }
        // ProxyListTypeToken carries the generic List<AccRulePair> type the parser needs to
        // rebuild the elements.
        return new JsonFormatter().fromJson(proxyCache, new ProxyListTypeToken().getType());
    }

    public static String getSessionId() {
        return prefs.getDecryptedString("session_id", null);
    }

    public static boolean isMultiTunnelBoostEnabled() {
        return prefs.getBoolean("multi_tunnel_boost_enable", false);
    }

    public static boolean isTcpEncryptionEnabled() {
        ensureConfigLoaded();
        return config != null && config.enableTcpEncryption;
    }

    public static void clearProxyCache() {
        prefs.remove("proxymange_cache");
    }

    /**
     * A failed load leaves config null, so the next reader tries to load it again.
     */
    private static void ensureConfigLoaded() {
        if (config == null) {
            config = loadConfig();
        }
    }
}
