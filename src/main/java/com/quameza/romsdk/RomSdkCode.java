/*
 * Groups the status values reported by the SDK's listener interfaces into five nested enums. Boost
 * is used by the boost, init, delay and close listeners, Payment by PaymentInfoListener failures,
 * Close by VpnServiceCloseListener and AccLimit by OnAccLimitListener, while VipStatus describes
 * membership states.
 */
package com.quameza.romsdk;

/**
 * code 统一管理
 */
public class RomSdkCode {

    /**
     * The constants carry no explicit codes, so callers compare constants. SUCCESS is declared
     * first, so its ordinal is 0, which matches its own note; inserting a constant above it would
     * change that. The four LIMIT_STATUS_ names here repeat those in AccLimit, but they belong to
     * separate types, so Boost.LIMIT_STATUS_UNKNOWN never equals AccLimit.LIMIT_STATUS_UNKNOWN.
     */
    public enum Boost {

        /**
         * 成功， code == 0
         */
        SUCCESS,
        /**
         * SDK尚未初始化
         */
        STATE_ERROR,
        /**
         * 主链接初始化或重连失败
         */
        MAIN_LINK_ERROR,

        DIVIDER_ERROR,
        /**
         * 客户端遇到网络错误
         */
        VPN_ESTABLISH_ERROR,

        START_VPN_FAILED,
        /**
         * VPN 功能不完整
         */
        VPN_INCOMPLETE_FUNCTION,
        /**
         * MiUI
         */
        MIUI_ERROR,

        SDK_ERROR,

        START_VPN_SERVICE_FAILED,
        /**
         * 参数错误
         */
        PARAMS_ERROR,

        /**
         * BoostKitListener documents this constant as the user cancelling VPN permission;
         * USER_CANCEL below carries a comment with the same wording, so check which one a given
         * path reports.
         */
        VPN_PERMISSION_CANCEL,
        /**
         * 加速服务的节点测速过程遇到错误
         */
        SPEED_TEST_ERROR,
        /**
         * 测速结果为空
         */
        SPEED_TEST_RESULT_EMPTY,
        /**
         * 初始化遇到服务器过载
         */
        LOGIN_SPROXY_OVERLOAD,
        /**
         * Vip Required
         */
        LIMIT_STATUS_VIP_REQUIRED,
        /**
         * revoke
         */
        LIMIT_STATUS_ACCOUNT_REVOKED,
        /**
         * session error
         */
        LOGIN_SESSION_ERROR,
        /**
         * 网络请求失败
         */
        NETWORK_ERROR,

        /**
         * 未知的限制状态
         */
        LIMIT_STATUS_UNKNOWN,

        /**
         * 未登录
         */
        LIMIT_STATUS_LOGIN_REQUIRED,


        /**
         * 基础数据问题
         */
        BASE_DATA,

        /**
         * 初始化失败
         */
        INIT_FIRST_ERROR,
        /**
         * vpn权限用户取消
         */
        USER_CANCEL,
        /**
         * Screen Obscured.
         */
        SCREEN_OBSCURED,
    }


    /**
     * Ordinals follow declaration order, from no plan through the trial states to the paid and
     * expiring or expired states.
     */
    public enum VipStatus {
        /**
         * 没有任何套餐
         */
        VIP_STATUS_NONE,
        /**
         * 试用期
         */
        VIP_STATUS_TRIAL,
        /**
         * 试用到期
         */
        VIP_STATUS_TRIAL_EXPIRED,

        VIP_STATUS_VIP,
        /**
         * 即将过期
         */
        VIP_STATUS_VIP_EXPIRING,
        /**
         * 会员过期
         */

        VIP_STATUS_VIP_EXPIRED,
    }

    /**
     * Holds only failure reasons; success goes through PaymentInfoListener.onSuccess, so there is
     * no SUCCESS constant here.
     */
    public enum Payment {
        /**
         * 网络错误
         */
        NETWORK_ERROR,

        /**
         * sdk内部错误
         */
        SDK_ERROR,

        /**
         * 调用sdk参数错误
         */
        BASE_DATA_ERROR,

        /**
         * sdk尚未初始化
         */
        STATE_ERROR,

    }

    /**
     * Delivered through VpnServiceCloseListener.onClose.
     */
    public enum Close {
        /**
         * 主动关闭
         */
        ACTIVE_CLOSE,

        /**
         * 被动关闭
         */
        PASSIVE_CLOSE,

        /**
         * vpn被回收
         */
        VPN_REVOKE
    }

    /**
     * 限制原因
     */
    public enum AccLimit {

        /**
         * 未知的限制状态
         */
        LIMIT_STATUS_UNKNOWN,

        /**
         * 登陆账号被踢
         */
        LIMIT_STATUS_ACCOUNT_REVOKED,

        /**
         * 未登录
         */
        LIMIT_STATUS_LOGIN_REQUIRED,

        /**
         * 需要VIP,普通用户
         */
        LIMIT_STATUS_VIP_REQUIRED,
    }
}
