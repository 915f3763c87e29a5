/*
 * Shared strings and codes of the login protocol: the store package and permission, the two intent
 * actions that address server and client, the from-action values that name each request and reply,
 * status strings, extra keys, and result codes and messages. Both sides must use identical
 * strings, because any mismatch makes the receiver's checks drop the message without notice.
 */
package com.obbedex.login_handler;

/**
 * 登录相关的常量
 */
public class LoginContract {
    public static final String TAG_LOGIN_SERVER = "mumu-login-server";
    public static final String TAG_LOGIN_CLIENT = "mumu-login-client";

    public static final String PACKAGE_MUMU_STORE = "com.obbedex.store";
    // 只有持有此签名权限的应用（mumuStore）能向客户端发送广播
    public static final String PERMISSION_LOGIN_SERVER = "com.obbedex.store.permission.LOGIN_SERVER";

    /**
     * Broadcasts to the store use the server action; replies use the client action, which
     * LoginClientHandler registers its receiver for.
     */
    public static final String ACTION_INTENT_LOGIN_SERVER = "action_intent_login_server";
    public static final String ACTION_INTENT_LOGIN_CLIENT = "action_intent_login_client";

    // 用于客户端向mumu服务器发送信息的action
    public static final String ACTION_QUERY_LOGIN = "action_query_login";
    public static final String ACTION_REQUEST_LOGIN = "action_request_login";
    public static final String ACTION_REGISTER_LOGIN_CLIENT = "action_register_login_client";
    public static final String ACTION_UNREGISTER_LOGIN_CLIENT = "action_unregister_login_client";

    // 用于mumu服务器向客户端发送信息的action
    public static final String ACTION_ON_QUERY_LOGIN = "action_on_query_login";
    public static final String ACTION_LOGIN_STATUS = "action_login_status";

    /**
     * Sent in PARAM_LOGIN_STATUS with an ACTION_LOGIN_STATUS reply; the client maps each value to
     * one callback method.
     */
    public static final String LOGIN_STATUS_SUCCESS = "login_status_success";
    public static final String LOGIN_STATUS_FAILED = "login_status_failed";
    public static final String LOGIN_STATUS_CANCEL = "login_status_cancel";

    public static final String PARAM_IS_LOGIN = "param_is_login";
    public static final String PARAM_FROM_PACKAGE = "param_from_package";
    public static final String PARAM_FROM_ACTION = "param_from_action";
    public static final String PARAM_LOGIN_STATUS = "param_login_status";
    public static final String PARAM_LOGIN_CODE = "param_login_code";
    public static final String PARAM_LOGIN_MSG = "param_login_msg";

    // 登录的code
    public static final int CODE_LOGIN_SUCCESS = 0;
    public static final int CODE_LOGIN_EXIT = -2;
    public static final int CODE_LOGIN_CANCEL = -3;

    // 登录的消息
    public static final String MSG_LOGIN_SUCCESS = "登录成功";
    public static final String MSG_LOGIN_EXIT = "主动退出";
    public static final String MSG_LOGIN_CANCEL = "取消登录";
    public static final String MSG_HAS_LOGIN_SUCCESS = "已经登录成功了";

    public static final String FILE_REGISTER_LOGIN_CLIENT = "file_register_login_client";

    public static final String KEY_REGISTER_LOGIN_CLIENT = "key_register_login_client";
}
