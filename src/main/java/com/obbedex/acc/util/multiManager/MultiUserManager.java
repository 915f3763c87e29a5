/*
 * Makes sure an Android user is running before work is done in it. A user id passes if it is
 * already cached, if UserManager reports it running, or if a reflective call to the framework's
 * startUserInBackground succeeds. Ids that pass stay cached in mRunningUsers for the life of this
 * instance, so later calls skip the system checks even if that user has since stopped.
 */
package com.obbedex.acc.util.multiManager;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * 多用户管理器
 */
public class MultiUserManager {

    private final UserManager mUserManager;

    /**
     * Only grows: ids are added and never removed, and the set is not synchronized.
     */
    private final Set<Integer> mRunningUsers;

    public MultiUserManager(Context context) {
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        mRunningUsers = new HashSet<>(91);
    }

    public boolean startUserIfNeeded(int userId) {
        // checked running
        if (mRunningUsers.contains(userId)) {
            return true;
        }
        // check started
        try {
            // A failure while building the UserHandle returns false at once, without trying to
            // start the user.
            UserHandle userHandle = UserHandle.class.getConstructor(int.class).newInstance(userId);
            if (mUserManager.isUserRunning(userHandle)) {
                mRunningUsers.add(userId);
                return true;
            }
        } catch (InstantiationException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }

        // start
        try {
            // Gets the activity-manager object from ActivityManagerNative.getDefault and asks it
            // to start the user in the background; a false result or any reflection failure falls
            // through to return false.
            Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Method getDefault = activityManagerNative.getDeclaredMethod("getDefault");
            Object iActivityManager = getDefault.invoke(null);
            Method startUserInBackground = iActivityManager.getClass().getDeclaredMethod("startUserInBackground", int.class);
            boolean started = (Boolean) startUserInBackground.invoke(iActivityManager, userId);
            if (started) {
                mRunningUsers.add(userId);
                return true;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }
}
