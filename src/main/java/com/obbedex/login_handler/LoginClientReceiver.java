/*
 * Receives the store's replies and routes them to the LoginClientHandler singleton. onReceive
 * drops intents whose PARAM_FROM_PACKAGE extra is not the store package, or that lack a
 * from-action. It then sends login-status replies to onLoginStatus and query replies to
 * onQueryUserIsLogin, and ignores any other action.
 */
package com.obbedex.login_handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import static com.obbedex.login_handler.LoginContract.*;

/**
 * 接受mumuStore对应的服务器发送的消息
 */
public class LoginClientReceiver extends BroadcastReceiver {

    private void onLoginStatus(Intent intent) {
        String loginStatus = intent.getStringExtra(PARAM_LOGIN_STATUS);
        // -1 marks a reply without a code and differs from every CODE_LOGIN_* value in
        // LoginContract.
        int code = intent.getIntExtra(PARAM_LOGIN_CODE, -1);
        String msg = intent.getStringExtra(PARAM_LOGIN_MSG);
        LoginClientHandler.getInstance().onLoginStatus(loginStatus, code, msg);
    }

    private void onQueryLogin(Intent intent) {
        // A reply without the flag counts as not logged in.
        boolean isLogin = intent.getBooleanExtra(PARAM_IS_LOGIN, false);
        LoginClientHandler.getInstance().onQueryUserIsLogin(isLogin);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String fromPackage = intent.getStringExtra(PARAM_FROM_PACKAGE);
        if (fromPackage == null || !fromPackage.equals(PACKAGE_MUMU_STORE)) {
            return;
        }
        String fromAction = intent.getStringExtra(LoginContract.PARAM_FROM_ACTION);
        if (fromAction == null) {
            return;
        }
        Log.w(TAG_LOGIN_CLIENT, "onReceive: fromAction = " + fromAction);
        switch (fromAction) {
            case ACTION_LOGIN_STATUS: {
                onLoginStatus(intent);
                break;
            }
            case ACTION_ON_QUERY_LOGIN: {
                onQueryLogin(intent);
                break;
            }
        }
    }
}
