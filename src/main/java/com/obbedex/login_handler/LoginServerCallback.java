/*
 * Server-side hooks: supply a context, start a login, and report whether a user is logged in.
 */
package com.obbedex.login_handler;

import android.content.Context;

/**
 * 登录回调
 */
public interface LoginServerCallback {

    Context getContext();

    /**
     * 调用登录
     */
    void requestLogin();

    /**
     * 查询是否登录，true: 已经登录
     */
    boolean queryLogin();
}
