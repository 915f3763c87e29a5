/*
 * Receives a MainLink's login, disconnect and error reports for one BoostProxy and turns them into
 * changes to ProxyManage's proxy list and into EventBus results. Login and error handling both
 * hold the ProxyManage.class lock, so updates to the shared list run one at a time. A login whose
 * Acc id is already listed is a reconnect and updates that entry; otherwise the proxy is added and
 * the boost cache is saved. Errors remove the proxy and, for most codes, stop the link.
 */
package com.netease.uuromsdk.vpn;

import com.netease.ps.framework.utils.Logger;
import com.netease.uuromsdk.event.MainLinkRunningResult;
import com.netease.uuromsdk.event.MainLinkStartReconnectEvent;
import com.netease.uuromsdk.model.Acc;
import com.netease.uuromsdk.utils.FeedbackLogger;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

class MainLinkCallback implements MainLink.Listener {

    final BoostProxy proxy;
    final Acc acc;
    final AccRule config;
    final int retryLimit;

    MainLinkCallback(BoostProxy proxy, Acc acc, AccRule config, int retryLimit) {
        this.proxy = proxy;
        this.acc = acc;
        this.config = config;
        this.retryLimit = retryLimit;
    }

    @Override
    public void onLoggedIn(int sessionId, boolean encrypt, char encryptKey, String encryptMethod, boolean dualChannel) {
        synchronized (ProxyManage.class) {
            Logger.log("Mainlink login success: " + sessionId);
            Logger.log("encrypt: " + encrypt + ", encryptKey:" + encryptKey + ", encryptMethod:" + encryptMethod + ", dualChannel:" + dualChannel);
            BoostProxy existedProxy = null;
            List<BoostProxy> list = ProxyManage.getBoostProxyList();

            for (BoostProxy boostProxy : list) {
                // Matching is by Acc id, not by instance. On a reconnect the listed entry gets the
                // new session values and this callback's own proxy is left untouched.
                if (boostProxy.acc.id.equals(this.acc.id)) {
                    existedProxy = boostProxy;
                    existedProxy.sessionId = sessionId;
                    existedProxy.encrypted = encrypt;
                    existedProxy.encryptKey = encryptKey;
                    existedProxy.dualChannel = dualChannel;
                    break;
                }
            }
            // -1 marks a rule that has never logged in. Only the first login stamps the time, and
            // the code 7 branch below reads it.
            if (config.beginTime == -1) {
                config.beginTime = System.currentTimeMillis();
            }
            if (existedProxy != null) {
                Logger.log("ProxyExist, it is a reconnect");
            } else {
                Logger.log("ProxyNotExist, it is a initial connect");
                proxy.sessionId = sessionId;
                proxy.encrypted = encrypt;
                proxy.encryptKey = encryptKey;
                proxy.dualChannel = dualChannel;
                ProxyManage.getBoostProxyList().add(proxy);
            }
            ProxyManage.clearAllowedUids();

            Logger.log("post MainLinkRunningResult");
            // The second flag is true for a reconnect. The cache is saved after posting, and only
            // for a first connect.
            EventBus.getDefault().post(new MainLinkRunningResult(true, existedProxy != null));
            if (existedProxy == null) {
                ProxyManage.saveBoostCache();
            }
        }
    }

    @Override
    public void onDisconnected(MainLink mainlink2) {
        // Posted on every drop; UUVpnService logs its reconnect notice only for the first one,
        // until a success or a stop resets its flag.
        EventBus.getDefault().post(new MainLinkStartReconnectEvent(proxy));
    }

    @Override
    public void onError(MainLink mainlink2, int errorCode) {
        synchronized (ProxyManage.class) {
            Logger.log("mainlink onError " + errorCode);
            // The proxy is removed before the switch for every code, including 7 and unknown
            // codes, where the link is not stopped. If that link later logs in again, it finds no
            // entry, takes the initial-connect path, is re-added and saves the cache.
            ProxyManage.getBoostProxyList().remove(proxy);
            switch (errorCode) {
                case 1:
                case 3:
                case 8:
                    // Codes 1, 3 and 8 report failure without passing the error code.
                    FeedbackLogger.getInstance().logError("BOOST", "加速异常，请重新加速");
                    mainlink2.stop();
                    EventBus.getDefault().post(new MainLinkRunningResult(false, false));
                    break;
                case 2:
                    // This result and those of the account, login and membership checks carry
                    // the error code, so the start's listener can tell the user which check failed.
                    FeedbackLogger.getInstance().logError("BOOST", "服务端sproxy超载，客户端应选择其它节点重新加速");
                    mainlink2.stop();
                    EventBus.getDefault().post(new MainLinkRunningResult(false, false, errorCode));
                    break;
                case 4:
                    mainlink2.stop();
                    FeedbackLogger.getInstance().logError("BOOST", "session校验未通过，客户端应提示： *加速账号或密码错误*");
                    EventBus.getDefault().post(new MainLinkRunningResult(false, false, errorCode));
                    break;
                case 5:
                    mainlink2.stop();
                    FeedbackLogger.getInstance().logError("BOOST", "未登录或已过期，客户端应提示： *加速外服游戏请先登录*");
                    EventBus.getDefault().post(new MainLinkRunningResult(false, false, errorCode));
                    break;
                case 7:
                    // only gives up when the retries are used up and the link never came up
                    if (mainlink2.getReconnectTimes() >= retryLimit && config.beginTime == -1) {
                        mainlink2.stop();
                        EventBus.getDefault().post(new MainLinkRunningResult(false, false));
                    }
                    break;
                case 6:
                    mainlink2.stop();
                    FeedbackLogger.getInstance().logError("BOOST", "付费验证未通过，客户端应提示： *你当前不是移动端会员，开通后即可加速外服游戏哦*");
                    EventBus.getDefault().post(new MainLinkRunningResult(false, false, errorCode));
                default:
            }
        }
    }

}
