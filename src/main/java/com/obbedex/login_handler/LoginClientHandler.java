/*
 * Client side of a broadcast-based login protocol with the store app named by PACKAGE_MUMU_STORE.
 * initAndRegister must run first: it stores this app's package and callback in the process-wide
 * singleton and registers a LoginClientReceiver limited to senders holding
 * PERMISSION_LOGIN_SERVER. It then announces the client with a register broadcast. Later requests
 * and queries go out as broadcasts carrying a from-action and this package, and replies come back
 * through the receiver, which calls into this singleton to reach the callback. unregister reverses
 * both steps.
 */
package com.obbedex.login_handler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import static com.obbedex.login_handler.LoginContract.*;

/**
 * 登录客户端控制器，单例
 */
public class LoginClientHandler {
    /**
     * Lazily created and unsynchronized; all static entry points and the receiver share this one
     * instance and its fields.
     */
    private static LoginClientHandler loginClientHandler;

    private String packageName;
    private LoginClientCallback callback;
    private LoginClientReceiver receiver;

    /**
     * Every outgoing message targets the store package with the server action, and the actual
     * request kind travels in PARAM_FROM_ACTION.
     */
    private void fillIntentExtras(Intent intent, String fromAction) {
        Log.w(TAG_LOGIN_CLIENT, "sendBroadcast from " + packageName + " to mumuStore when fromAction = " + fromAction);
        intent.setPackage(PACKAGE_MUMU_STORE);
        intent.setAction(ACTION_INTENT_LOGIN_SERVER);
        intent.putExtra(PARAM_FROM_ACTION, fromAction);
        intent.putExtra(PARAM_FROM_PACKAGE, packageName);
    }

    public static LoginClientHandler getInstance() {
        if (loginClientHandler == null) {
            loginClientHandler = new LoginClientHandler();
        }
        return loginClientHandler;
    }

    /**
     * Calling this again replaces the stored package and callback, so only the latest callback
     * receives results.
     */
    private static void init(String thisPackageName, LoginClientCallback callback) {
        LoginClientHandler clientHandler = getInstance();
        clientHandler.packageName = thisPackageName;
        clientHandler.callback = callback;
    }

    public static void initAndRegister(Context context, String thisPackageName, LoginClientCallback callback) {
        try {
            init(thisPackageName, callback);
            register(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void queryUserIsLogin(Context context) {
        if (context == null) {
            return;
        }

        try {
            LoginClientHandler clientHandler = getInstance();
            clientHandler.invokeQueryUserIsLogin(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void register(Context context) {
        if (context == null) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_INTENT_LOGIN_CLIENT);
        LoginClientHandler clientHandler = getInstance();
        // A second registration replaces this reference, and unregister then removes only the
        // newest receiver.
        clientHandler.receiver = new LoginClientReceiver();
        context.registerReceiver(clientHandler.receiver, intentFilter, PERMISSION_LOGIN_SERVER, null);

        // The register broadcast is skipped when init left packageName null.
        clientHandler.registerLoginClient(context);
    }

    private void registerLoginClient(Context context) {
        if (context == null || packageName == null) {
            return;
        }

        Intent intent = new Intent();
        fillIntentExtras(intent, ACTION_REGISTER_LOGIN_CLIENT);
        context.sendBroadcast(intent);
    }

    public static void requestLogin(Context context) {
        if (context == null) {
            return;
        }

        try {
            LoginClientHandler clientHandler = getInstance();
            clientHandler.invokeRequestLogin(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregister(Context context) {
        if (context == null) {
            return;
        }

        try {
            LoginClientHandler clientHandler = getInstance();
            clientHandler.unregisterLoginClient(context);
            // The receiver is removed after the unregister broadcast is sent, and the field keeps
            // its value; a second unregister makes unregisterReceiver throw, which the catch
            // prints.
            if (clientHandler.receiver != null) {
                context.unregisterReceiver(clientHandler.receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterLoginClient(Context context) {
        if (context == null || packageName == null) {
            return;
        }

        Intent intent = new Intent();
        fillIntentExtras(intent, ACTION_UNREGISTER_LOGIN_CLIENT);
        context.sendBroadcast(intent);
    }

    /**
     * Unlike registerLoginClient, these senders do not check packageName, so a null package goes
     * out as a null from-package extra.
     */
    public void invokeQueryUserIsLogin(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        fillIntentExtras(intent, ACTION_QUERY_LOGIN);
        context.sendBroadcast(intent);
    }

    public void invokeRequestLogin(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        fillIntentExtras(intent, ACTION_REQUEST_LOGIN);
        context.sendBroadcast(intent);
    }

    /**
     * Called by the receiver; status strings other than the three LOGIN_STATUS constants reach no
     * callback, and code is -1 when the reply carried none.
     */
    public void onLoginStatus(String loginStatus, int code, String msg) {
        Log.w(TAG_LOGIN_CLIENT, "onLoginStatus: loginStatus = " + loginStatus + " ; code = " + code + " ; msg = " + msg);
        if (callback == null) {
            return;
        }
        switch (loginStatus) {
            case LOGIN_STATUS_SUCCESS: {
                callback.onLoginSuccess();
                break;
            }
            case LOGIN_STATUS_CANCEL: {
                callback.onLoginCancel();
                break;
            }
            case LOGIN_STATUS_FAILED: {
                callback.onLoginFailed(code, msg);
                break;
            }
        }
    }

    public void onQueryUserIsLogin(boolean isLogin) {
        if (callback == null) {
            return;
        }
        callback.onQueryUserIsLogin(isLogin);
    }
}
