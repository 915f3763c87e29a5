/*
 * Entry point for client broadcasts. It reads the sender package and the request type from the
 * extras and routes each request to the handler singleton. Intents missing either extra are
 * dropped.
 */
package com.obbedex.login_handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LoginServerReceiver extends BroadcastReceiver {

    /**
     * 客户端注册到loginServer上
     */
    private void registerLoginClient(Intent intent) {
        String packageName = intent.getStringExtra("param_from_package");
        if(packageName != null) {
            LoginServerHandler.getInstance().registerLoginClient(packageName);
        }
    }

    /**
     * 客户端取消注册
     */
    private void unregisterLoginClient(Intent intent) {
        String packageName = intent.getStringExtra("param_from_package");
        if(packageName != null) {
            LoginServerHandler.getInstance().unregisterLoginClient(packageName);
        }
    }

    /**
     * 客户端查询登录
     */
    private void queryLogin(Intent intent) {
        String packageName = intent.getStringExtra("param_from_package");
        if(packageName != null) {
            LoginServerHandler.getInstance().queryLogin(packageName);
        }
    }

    /**
     * 客户端请求登录
     */
    private void requestLogin() {
        LoginServerHandler.getInstance().requestLogin();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            return ;
        }
        // The sender package is already checked here, so the null checks inside the per-request
        // helpers always pass.
        String packageName = intent.getStringExtra("param_from_package");
        if(packageName == null) {
            return ;
        }
        String fromAction = intent.getStringExtra("param_from_action");
        if(fromAction == null) {
            return ;
        }
        Log.w("mumu-login-server", "onReceive: fromAction = " + fromAction);
        // Unknown request types match no case and are ignored.
        switch (fromAction) {
            case "action_register_login_client":
                registerLoginClient(intent);
                break;
            case "action_unregister_login_client":
                unregisterLoginClient(intent);
                break;
            case "action_query_login":
                queryLogin(intent);
                break;
            case "action_request_login":
                // A login request names no reply target. The result reaches all registered
                // clients, so a client must register first to hear it.
                requestLogin();
                break;
        }
    }
}
