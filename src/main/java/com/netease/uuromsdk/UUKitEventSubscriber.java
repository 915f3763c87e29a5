/*
 * Receives the EventBus results of starting acceleration and turns them into a single answer
 * through kit.notifyResult. Every handler first checks kit.mCurrentGame, which marks a start in
 * progress. A running divider leads to kit.applyRoutes. A failed divider, VPN setup or main link
 * reports CODE_SDK_ERROR. A successful main link saves the game and node, then reports
 * CODE_SUCCESS.
 */
package com.netease.uuromsdk;

import com.netease.uuromsdk.event.DividerRunningResult;
import com.netease.uuromsdk.event.MainLinkRunningResult;
import com.netease.uuromsdk.event.Miui9VpnFailedResult;
import com.netease.uuromsdk.event.VpnEstablishResult;
import com.netease.uuromsdk.helper.PreferenceStore;
import com.netease.uuromsdk.model.Acc;
import com.netease.uuromsdk.utils.AppContext;
import com.netease.uuromsdk.utils.FeedbackLogger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Carries a start on from the VPN service and the main link to UUKit: a running divider gets the
 * routes of the game being started, and the main link's login answers the start's listener.
 * Results that come while no start is pending (restarts, reconnects) are left alone.
 */
public class UUKitEventSubscriber {
    private static final String BOOST = "BOOST";
    /**
     * Package access; the handlers read this kit's fields and call its methods directly.
     */
    final UUKit kit;

    UUKitEventSubscriber(UUKit kit) {
        this.kit = kit;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDividerRunningResult(DividerRunningResult result) {
        if (kit.mCurrentGame == null) {
            return;
        }
        // Routes are applied only once the divider runs; otherwise the start ends with an internal
        // error.
        if (result.isRunning) {
            kit.applyRoutes();
        } else {
            FeedbackLogger.getInstance().error(BOOST, "divider 启动失败");
            kit.notifyResult(UUKit.CODE_SDK_ERROR, "SDK内部错误:divider启动失败");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnEstablishResult(VpnEstablishResult result) {
        // A successful VPN setup is not reported here; success is reported only from the main
        // link.
        if (kit.mCurrentGame != null && !result.isSuccess) {
            kit.notifyResult(UUKit.CODE_SDK_ERROR, "SDK内部错误:建立VPN失败");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMiui9VpnFailedResult(Miui9VpnFailedResult result) {
        if (kit.mCurrentGame != null) {
            kit.notifyResult(UUKit.CODE_SDK_ERROR, "SDK内部错误:MIUI9建立VPN失败");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainLinkRunningResult(MainLinkRunningResult result) {
        if (kit.mCurrentGame == null) {
            return;
        }
        if (result.isSuccess) {
            // The game id and the node "ip:port" are stored encrypted only when a best probe
            // exists; the success result is sent either way.
            if (kit.mBestProbe != null) {
                Acc acc = kit.mBestProbe.target.account;
                new PreferenceStore(AppContext.getContext())
                        .putEncryptedString("last_game", kit.mCurrentGame.gid)
                        .putEncryptedString("last_acc", acc.ip + ":" + acc.port)
                        .apply();
            }
            FeedbackLogger.getInstance().info(BOOST, "加速成功：" + kit.mCurrentGame.name);
            kit.notifyResult(UUKit.CODE_SUCCESS, "加速成功");
            return;
        }
        String message;
        // A null error code becomes 0, which takes the default message; codes 2, 4, 5 and 6 each
        // get their own message.
        int error = result.error == null ? 0 : result.error;
        switch (error) {
            case 2:
                message = "加速节点超载，请重新加速";
                break;
            case 4:
                message = "加速账号或密码错误";
                break;
            case 5:
                message = "加速外服游戏请先登录";
                break;
            case 6:
                message = "你当前不是移动端会员，开通后即可加速外服游戏哦";
                break;
            default:
                message = "加速异常，请重新加速";
        }
        kit.notifyResult(UUKit.CODE_SDK_ERROR, message);
    }
}
