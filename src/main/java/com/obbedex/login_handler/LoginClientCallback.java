package com.obbedex.login_handler;

/**
 * MumuStore的登录回调
 */
public interface LoginClientCallback {

    /**
     * 成功登录
     */
    void onLoginSuccess();

    /**
     * 登录失败
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    void onLoginFailed(int code, String msg);

    /**
     * 登录被取消
     */
    void onLoginCancel();

    /**
     * 查询用户是否登录
     * @param isLogin true: 登录
     */
    void onQueryUserIsLogin(boolean isLogin);
}
