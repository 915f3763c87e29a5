/*
 * Serves as the login server side of a broadcast protocol. Client apps send broadcasts that
 * LoginServerReceiver forwards to this singleton. The singleton answers login queries, starts
 * login through a host-supplied callback, and sends login status broadcasts to every registered
 * client package. Registered package names are kept in an in-memory set that is mirrored to
 * SharedPreferences, and all reads and writes of that file run on background threads. One of the
 * init methods must set the callback first, because every instance method silently does nothing
 * while the callback or its context is null.
 */
package com.obbedex.login_handler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * 登录服务端，也就是MuMuStore
 * 通过广播与已注册的登录客户端通信
 */
public class LoginServerHandler {

    /**
     * 这个就是后面的登录状态是[成功]
     */
    private static final String LOGIN_STATUS_SUCCESS = "login_status_success";

    /**
     * 这个就是后面的登录状态是[失败]
     */
    private static final String LOGIN_STATUS_FAILED = "login_status_failed";

    /**
     * 这个就是后面的登录状态是[取消]
     */
    private static final String LOGIN_STATUS_CANCEL = "login_status_cancel";

    // single
    private static LoginServerHandler loginServerHandler;

    /**
     * Lazily creates the single instance on first call. The static entry points and the receiver
     * all reach the shared callback, receiver and client set through it.
     */
    public static LoginServerHandler getInstance() {
        if(loginServerHandler == null)
            loginServerHandler = new LoginServerHandler();
        return loginServerHandler;
    }

    // 已注册的登录客户端包名
    private HashSet<String> stashLoginClients;

    // receiver
    private LoginServerReceiver receiver;

    // 登录回调
    private LoginServerCallback callback;

    /**
     * 广播接收器在Manifest中注册时使用，只设置回调并加载已缓存的登录客户端
     */
    public static void initWhenRegisterInManifest(Context context, LoginServerCallback callback) {
        try {
            init(callback);
            // A null context only skips loading the stored clients. The callback is still set, and
            // the client set stays null until a client registers.
            if(context != null) {
                LoginServerHandler.getInstance().initStashLoginClients(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置回调并动态注册广播接收器
     */
    public static void initAndRegister(Context context, LoginServerCallback callback) {
        try {
            init(callback);
            // register does nothing on a null context, so only the callback is set in that case.
            register(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static void init(LoginServerCallback callback) {
        LoginServerHandler.getInstance().callback = callback;
    }

    /**
     * 注册接收客户端广播的接收器
     */
    private static void register(Context context) {
        if(context != null) {
            IntentFilter intentFilter = new IntentFilter();
            // Only broadcasts with this action reach the receiver. The kind of request comes from
            // the param_from_action extra, not from the intent action.
            intentFilter.addAction("action_intent_login_server");
            // 注册广播接收器
            LoginServerHandler handler = getInstance();
            // The receiver is kept on the singleton so that unregister can hand the same object
            // back to the context.
            handler.receiver = new LoginServerReceiver();
            context.registerReceiver(handler.receiver, intentFilter);
            // Loading starts after registration, so client registrations can arrive before it
            // finishes. initStashLoginClients merges those early registrations into what it reads.
            handler.initStashLoginClients(context);
        }
    }

    /**
     * 取消注册广播接收器
     */
    public static void unregister(Context context) {
        if(context != null) {
            try {
                LoginServerReceiver receiver = LoginServerHandler.getInstance().receiver;
                if(receiver != null) {
                    // Android throws IllegalArgumentException when the receiver is not registered
                    // with this context, and the catch below swallows it.
                    context.unregisterReceiver(receiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 异步从SharedPreferences中读取已缓存的登录客户端，并保留读取期间新注册的客户端
     */
    private void initStashLoginClients(final Context context) {
        // The SharedPreferences read runs off the calling thread. The result is swapped in under
        // the instance lock, the same lock that the synchronized registerLoginClient holds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashSet<String> stored = getStashLoginClients(context);
                    synchronized (LoginServerHandler.this) {
                        // Example: the file holds {a} and client b registered while the read was
                        // running, so the field becomes {a, b}. If the read threw, stored is null
                        // and that null replaces the current set.
                        if (stored != null && stashLoginClients != null) {
                            stored.addAll(stashLoginClients);
                        }
                        stashLoginClients = stored;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Returns a fresh mutable copy of the stored set, an empty set when the key is absent, or null
     * if reading throws. Callers add to this copy, because the set that getStringSet returns must
     * not be modified.
     */
    private HashSet<String> getStashLoginClients(Context context) {
        try {
            SharedPreferences preferences = getLoginClientSp(context);
            HashSet<String> loginClients = new HashSet<>();
            Set<String> stored = preferences.getStringSet("key_register_login_client", null);
            if (stored != null) {
                loginClients.addAll(stored);
            }
            return loginClients;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 注册登录客户端，保存在内存中并异步写入SharedPreferences
     */
    public synchronized void registerLoginClient(String packageName) {
        // The callback's context is needed to reach SharedPreferences, so registrations are
        // ignored until init has run.
        if(callback == null || callback.getContext() == null) {
            return ;
        }

        Context context = callback.getContext();
        try {
            // A duplicate registration returns here, so nothing is logged or written again.
            if(stashLoginClients != null && stashLoginClients.contains(packageName)) {// 已经有了，返回
                return ;
            }

            Log.w("mumu-login-server", "registerLoginClient: packageName = " + packageName);
            // 缓存集合尚未读取完时，从SharedPreferences读取一份，以免写回时丢掉已缓存的客户端
            final HashSet<String> clients = stashLoginClients != null ? stashLoginClients : getStashLoginClients(context);
            clients.add(packageName);

            // 内存中也登录一份
            stashLoginClients = clients;

            // 异步线程登录
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The write runs on a new thread. apply updates the in-memory preferences
                        // at once and writes to disk asynchronously.
                        SharedPreferences.Editor editor = getLoginClientSp(context).edit();
                        editor.putStringSet("key_register_login_client", clients);
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 取消注册登录客户端，并异步更新SharedPreferences
     */
    public void unregisterLoginClient(String packageName) {
        // Same guard as registerLoginClient: nothing happens before the callback and its context
        // exist.
        if(callback == null || callback.getContext() == null) {
            return ;
        }
        Context context = callback.getContext();
        try {
            // An unknown package, or a set that is still null before loading, is ignored and
            // nothing is written.
            if(stashLoginClients != null && stashLoginClients.contains(packageName)) {// 移除，删除新的缓存
                Log.w("mumu-login-server", "unregisterLoginClient: packageName = " + packageName);
                final HashSet<String> clients = stashLoginClients;
                // The shared set is changed in place, so notifyLoginStatus stops addressing this
                // package immediately.
                clients.remove(packageName);

                // 异步线程更新
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SharedPreferences.Editor editor = getLoginClientSp(context).edit();
                            editor.putStringSet("key_register_login_client", clients);
                            editor.apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private SharedPreferences getLoginClientSp(Context context) {
        // The read and write paths both use this private file and the key_register_login_client
        // key, so any renaming must change both together.
        return context.getSharedPreferences("file_register_login_client", Context.MODE_PRIVATE);
    }

    /**
     * 查询当前是否已登录，并将结果广播给发起查询的客户端
     */
    public void queryLogin(String packageName) {
        if(callback != null) {
            try {
                // The callback decides the login state. Only the asking package receives the
                // answer.
                boolean isLogin = callback.queryLogin();
                Context context = callback.getContext();
                if(context != null) {
                    Intent intent = new Intent();
                    // The from-action action_on_query_login lets the client tell this answer apart
                    // from status broadcasts, which use action_login_status.
                    fillIntentExtras(intent, packageName, "action_on_query_login");
                    intent.putExtra("param_is_login", isLogin);
                    context.sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求登录，已登录时直接通知客户端登录成功
     */
    public void requestLogin() {
        if(callback != null) {
            try {
                // 没有登录的情况下，再去触发登录
                if (!callback.queryLogin()) {
                    Log.w("mumu-login-server", "requestLogin: invoke callback.requestLogin");
                    // The callback starts the login flow. Clients hear the outcome only when the
                    // host later calls one of the static onLogin methods.
                    callback.requestLogin();
                } else {
                    Log.w("mumu-login-server", "requestLogin: 已经登录成功了");
                    // This request carries no package, so the success status goes to every
                    // registered client, not only to the requester.
                    notifyLoginStatus(LoginServerHandler.LOGIN_STATUS_SUCCESS, LoginContract.CODE_LOGIN_SUCCESS, "已经登录成功了");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setPackage limits delivery to the one target app. All replies share the client action, and
     * the two extras carry the request type and a fixed source package.
     */
    private void fillIntentExtras(Intent intent, String packageName, String fromAction) {
        Log.w("mumu-login-server", "sendBroadcast from mumuStore to " + packageName + " when fromAction = " + fromAction);
        intent.setPackage(packageName);
        intent.setAction("action_intent_login_client");
        intent.putExtra("param_from_action", fromAction); // 广播类型
        intent.putExtra("param_from_package", "com.obbedex.store"); // 广播源头
    }

    /**
     * Each static hook maps a login outcome to a status string and code, then broadcasts it to all
     * registered clients.
     */
    public static void onLoginSuccess() {
        try {
            LoginServerHandler.getInstance().notifyLoginStatus(LoginServerHandler.LOGIN_STATUS_SUCCESS, LoginContract.CODE_LOGIN_SUCCESS, "登录成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onLoginFailed(int code, String msg) {
        try {
            LoginServerHandler.getInstance().notifyLoginStatus(LoginServerHandler.LOGIN_STATUS_FAILED, code, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onLoginCancel() {
        try {
            LoginServerHandler.getInstance().notifyLoginStatus(LoginServerHandler.LOGIN_STATUS_CANCEL, LoginContract.CODE_LOGIN_CANCEL, "取消登录");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An exit reuses the failed status with a distinct exit code, so clients tell it apart by
     * param_login_code.
     */
    public static void onLoginExit() {
        try {
            LoginServerHandler.getInstance().notifyLoginStatus(LoginServerHandler.LOGIN_STATUS_FAILED, LoginContract.CODE_LOGIN_EXIT, "主动退出");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前所有注册过登录监听的所有应用的登录状态都发起通知
     */
    private void notifyLoginStatus(String loginStatus, int code, String msg) {
        if(callback != null) {
            Context context = callback.getContext();
            // The field is read once into a local so the loop works on one set even if
            // initStashLoginClients swaps the field meanwhile. Before loading or any registration
            // the set is null and nothing is sent.
            HashSet<String> stashLoginClients = this.stashLoginClients;
            if(stashLoginClients == null) {
                return ;
            }

            // One broadcast goes out per package. Example: with clients {a, b}, onLoginCancel
            // sends two intents, each carrying login_status_cancel and CODE_LOGIN_CANCEL.
            for(String packageName : stashLoginClients) {
                Intent intent = new Intent();
                Log.w("mumu-login-server", "notifyLoginStatus: loginStatus = " + loginStatus + " ; code = " + code + " ; msg = " + msg);
                fillIntentExtras(intent, packageName, "action_login_status");
                intent.putExtra("param_login_status", loginStatus);
                intent.putExtra("param_login_code", code);
                intent.putExtra("param_login_msg", msg);
                context.sendBroadcast(intent);
            }
        }
    }
}
