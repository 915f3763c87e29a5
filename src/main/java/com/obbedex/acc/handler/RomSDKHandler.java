/*
 * Wraps the ROM SDK so that callers can start, stop and query game acceleration through static
 * methods. Each SDK call is made inside a try block. Failures are printed, and the method then
 * returns null, false or an empty list instead of throwing. Games are resolved from a package name
 * by matching against a caller-supplied collection, then against the SDK's full game list. The
 * lazily created singleton owns a background handler thread, which onDestroy stops.
 */
package com.obbedex.acc.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.quameza.romsdk.BoostKitListener;
import com.quameza.romsdk.OnCloseListener;
import com.quameza.romsdk.RomSdkCode;
import com.quameza.romsdk.RomSdkKit;
import com.quameza.romsdk.model.Game;
import com.obbedex.acc.Logger;
import com.obbedex.acc.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RomSDKHandler {

    private static RomSDKHandler romSDKHandler;
    private final HandlerThread thread;
    private final Handler handler;
    private static final String TAG = "RomSDKHandler";

    /**
     * Starts the handler thread before its looper is read, because getLooper needs a running
     * thread.
     */
    private RomSDKHandler() {
        thread = new HandlerThread("RomSDKHandler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private Handler getHandler() {
        return handler;
    }

    /**
     * Creates the instance on first call. init calls this only to force that creation early.
     */
    public static RomSDKHandler getInstance() {
        if (romSDKHandler == null)
            romSDKHandler = new RomSDKHandler();
        return romSDKHandler;
    }

    public static void init() {
        RomSDKHandler.getInstance();
    }

    /**
     * The package name is only logged. If the SDK throws, the listener is not called from here.
     */
    public static void startAccelerate(final Game game, final String packageName, final BoostKitListener iBoostHelper) {
        try {
            Logger.d(TAG, "start Accelerate: game = " + game + " ; packageName = " + packageName);
            RomSdkKit.getInstance().start(game, iBoostHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeAccelerate(final Game game, final OnCloseListener onCloseListener) {
        try {
            Logger.d(TAG, "stop Accelerate: game = " + game);
            RomSdkKit.getInstance().close(game, onCloseListener);
        } catch (Exception e) {
            e.printStackTrace();
            // Reports SDK_ERROR to the listener, so a caller waiting on close still gets a result
            // after an exception.
            onCloseListener.onFailure(RomSdkCode.Boost.SDK_ERROR, "");
        }
    }

    public static void closeAll() {
        try {
            Logger.d(TAG, "stop all Accelerate game");
            RomSdkKit.getInstance().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first game in the collection whose match accepts the package. It returns null
     * when there is no match, the collection is null, or an exception occurs.
     */
    public static Game getGame(Collection<Game> existGames, String packageName) {
        try {
            Logger.d(TAG, "get Game: packageName = " + packageName);
            if (existGames != null) {
                for (Game game : existGames) {
                    if (game.match(packageName)) {
                        Logger.d(TAG, "get Game: packageName = " + packageName + "; game = " + game + " from existGames");
                        return game;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Game getGameByDefault(Collection<Game> existGames, String packageName) {
        try {
            Logger.d(TAG, "get Game: packageName = " + packageName);
            if (existGames != null) {
                for (Game game : existGames) {
                    if (game.match(packageName)) {
                        Logger.d(TAG, "get Game: packageName = " + packageName + "; game = " + game + " from existGames");
                        return game;
                    }
                }
            }

            // Falls back to the SDK's full game list only when the supplied collection gave no
            // match.
            for (Game game : RomSdkKit.getInstance().getAllGames()) {
                if (game.match(packageName)) {
                    Logger.d(TAG, "get Game: packageName = " + packageName + "; game = " + game + " from AllGames");
                    return game;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<Game> getAcceleratingGames() {
        try {
            ArrayList<Game> accIngGames = RomSdkKit.getInstance().getAcceleratingGames();
            if (accIngGames != null) {
                Logger.d(TAG, "get AcceleratingGames: size = " + accIngGames.size() + "; accIngGames = " + accIngGames);
                return accIngGames;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never returns null. A null list from the SDK, or an exception, yields a new empty list.
        return new ArrayList<>();
    }

    /**
     * 判断包名是否在加速中
     */
    public static boolean isPackageNameAccIng(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            ArrayList<Game> accIngGames = RomSdkKit.getInstance().getAcceleratingGames();
            if (accIngGames != null && !accIngGames.isEmpty()) {
                // Only the first accelerating game is compared with the package name.
                Game game = accIngGames.get(0);

                if (game != null && game.match(packageName)) {
                    return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取当前的加速器游戏
     */
    public static String getAccIngPackageName() {
        // Returns one package of the first accelerating game, or null when nothing is accelerating
        // or that game lists no packages.
        ArrayList<Game> accIngGames = getAcceleratingGames();
        if (accIngGames.isEmpty())
            return null;
        Game game = accIngGames.get(0);
        List<String> installedPackages = game.installedPackages;
        if (installedPackages == null || installedPackages.isEmpty())
            return null;
        if (installedPackages.size() == 1)
            return installedPackages.get(0);
        // Returns the first non-empty package that is either running or installed, in list order.
        // For example, with ["a", "b"], where a is installed but not running and b is running, the
        // result is a.
        for (int i = 0; i < installedPackages.size(); i++) {
            String pq = installedPackages.get(i);
            if (pq == null || pq.isEmpty())
                continue;
            if (Utils.hasRunning(pq)) {
                return pq;
            }

            // 没在运行，看看有安装么
            if (Utils.hasAppInstalled(pq)) {
                return pq;
            }
        }
        // Used when no listed package is running or installed.
        return installedPackages.get(0);
    }

    public static void onDestroy() {
        getInstance().onDestroySelf();
    }

    private void onDestroySelf() {
        try {
            // Clears pending messages before quitting, so queued work does not run while the
            // looper drains.
            handler.removeCallbacksAndMessages(null);
            thread.quitSafely();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
