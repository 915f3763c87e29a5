/*
 * Holds one accelerated connection: the Acc, its rules and the MainLink built from the first rule.
 * Its MainLinkCallback fills the session fields after login.
 */
package com.netease.uuromsdk.vpn;

import com.netease.uuromsdk.model.Acc;

import java.util.ArrayList;
import java.util.List;

public class BoostProxy {
    public MainLink mainLink;
    public int sessionId;
    public Acc acc;
    public List<AccRule> rules = new ArrayList<>();

    public boolean dualChannel = false;

    boolean encrypted = false;
    char encryptKey;

    public BoostProxy(Acc acc, AccRule rule, int retryLimit) {
        this.acc = acc;
        this.rules.add(rule);
        this.mainLink = new MainLink(acc, rule.gid, rule.enableTcpEncryption, new MainLinkCallback(this, acc, rule, retryLimit));
    }

    /**
     * Returns an empty string until a login reports encryption, and the key char as a
     * one-character string after that.
     */
    public String getEncryptKeyString() {
        if (encrypted) {
            return String.valueOf(encryptKey);
        }
        return "";
    }

}
