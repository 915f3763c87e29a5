// Stand-in for the store app com.obbedex.store: the login server half of the login protocol (LoginServerHandler), with its accounts from stubs/data/store-accounts.properties.
package com.obbedex.store;

import android.content.Context;

import com.obbedex.login_handler.LoginServerCallback;
import com.obbedex.login_handler.LoginServerHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Registered in the app's process as the store would be: LoginServerHandler answers the clients'
 * broadcasts (register, query, request login) and tells them of logins and logouts. A client's
 * login request opens the store's login screen; the user then signs in (login), gives up
 * (cancelLogin) or later signs out (logout).
 */
public class StandInStore implements LoginServerCallback {
    public static final String ACCOUNTS_FILE = "stubs/data/store-accounts.properties";
    /** The store's own code for a wrong user name or password. */
    public static final int CODE_WRONG_PASSWORD = 1001;

    private final Context context;
    private final Properties accounts = new Properties();
    private String user;
    private boolean loginScreenShown;
    private int loginRequests;

    public StandInStore(Context context, String accountsFile) {
        this.context = context.getApplicationContext();
        try (InputStream in = new FileInputStream(accountsFile)) {
            accounts.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("store accounts: " + accountsFile, e);
        }
    }

    /** Registers the store's receiver for the clients' broadcasts. */
    public static StandInStore start(Context context) {
        StandInStore store = new StandInStore(context, ACCOUNTS_FILE);
        LoginServerHandler.initAndRegister(store.context, store);
        return store;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /** A client asked to log in while nobody is: the store shows its login screen. */
    @Override
    public void requestLogin() {
        loginScreenShown = true;
        loginRequests++;
    }

    @Override
    public boolean queryLogin() {
        return user != null;
    }

    /** The user signs in on the login screen; every registered client hears the outcome. A signed-in user gets no login screen. */
    public boolean login(String name, String password) {
        if (user != null) {
            return false;
        }
        loginScreenShown = false;
        if (name != null && password != null && password.equals(accounts.getProperty(name))) {
            user = name;
            LoginServerHandler.onLoginSuccess();
            return true;
        }
        LoginServerHandler.onLoginFailed(CODE_WRONG_PASSWORD, "用户名或密码错误");
        return false;
    }

    /** The user closes the login screen without signing in. */
    public void cancelLogin() {
        loginScreenShown = false;
        LoginServerHandler.onLoginCancel();
    }

    /** The user signs out of the store. */
    public void logout() {
        if (user != null) {
            user = null;
            LoginServerHandler.onLoginExit();
        }
    }

    public String getUser() {
        return user;
    }

    public boolean isLoginScreenShown() {
        return loginScreenShown;
    }

    public int getLoginRequests() {
        return loginRequests;
    }
}
