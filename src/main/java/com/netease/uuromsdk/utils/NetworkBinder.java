/*
 * Keeps one Android Network handle per transport so that sockets can be pinned to cellular, Wi-Fi
 * or a second Wi-Fi link. register files a NetworkRequest for each transport with
 * ConnectivityManager and keeps the callbacks. The network fields are the shared state read by
 * isNetworkAvailable, bindSocket and bindSocketFd, with type 1 for cellular, 2 for Wi-Fi and 3 for
 * the extra Wi-Fi. unregister drops those handles and releases the callbacks, after which register
 * may run again.
 */
package com.netease.uuromsdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.netease.ps.framework.utils.DeviceUtils;

import java.io.FileDescriptor;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;

public class NetworkBinder {
    /**
     * The callbacks are kept so unregister can release them; they are typed as Object and cast
     * where used.
     */
    private static Object wifiCallback;
    private static Object cellularCallback;
    private static Object extWifiCallback;
    /**
     * A non-null value is what isNetworkAvailable reports as available and what the bind methods
     * bind to. unregister clears all three.
     */
    static Object cellularNetwork = null;
    static Object wifiNetwork = null;
    static Object extWifiNetwork = null;
    /**
     * Stops register from filing duplicate requests; only unregister resets it.
     */
    private static boolean registered = false;

    /**
     * Does nothing unless network requests are supported, multi-tunnel boost is enabled in
     * ConfigCache and no registration is active. A null ConnectivityManager also returns early,
     * without setting the flag.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void register(Context context) {
        if (!DeviceUtils.isNetworkRequestSupported()) {
            return;
        }
        if (!ConfigCache.isMultiTunnelBoostEnabled()) {
            return;
        }
        if (registered) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        // The cellular request asks for internet, non-VPN and unrestricted, and removes Wi-Fi so a
        // Wi-Fi network cannot satisfy it. The Wi-Fi request mirrors this with the two transports
        // swapped.
        NetworkRequest cellularRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .removeTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();

        NetworkRequest wifiRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        // The extra Wi-Fi request is optional. An IllegalArgumentException from building or filing
        // it is swallowed, so cellular and Wi-Fi are still requested below.
        try {
            if (DeviceCompat.supportsDualWifi()) {
                NetworkRequest extWifiRequest = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        .removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addTransportType(DeviceCompat.getTransportExtWifi())
                        .build();
                extWifiCallback = new ExtWifiNetworkCallback();
                connectivityManager.requestNetwork(extWifiRequest, (ConnectivityManager.NetworkCallback) extWifiCallback);
            }
        } catch (IllegalArgumentException ignored) {
        }

        cellularCallback = new CellularNetworkCallback();
        wifiCallback = new WifiNetworkCallback();
        connectivityManager.requestNetwork(cellularRequest, (ConnectivityManager.NetworkCallback) cellularCallback);
        connectivityManager.requestNetwork(wifiRequest, (ConnectivityManager.NetworkCallback) wifiCallback);

        // Set only after both main requests have been filed.
        registered = true;
    }

    public static boolean isNetworkAvailable(int type) {
        switch (type) {
            case 1:
                return cellularNetwork != null;
            case 2:
                return wifiNetwork != null;
            case 3:
                return extWifiNetwork != null;
            default:
                return false;
        }
    }

    /**
     * Binds an already open native socket, given by its descriptor number, to the network for
     * type. Returns false when binding is unsupported, the type is unknown or that network is
     * absent.
     */
    public static boolean bindSocketFd(int type, int fd) {
        if (!DeviceUtils.isSocketBindingSupported()) {
            return false;
        }

        try {
            Network network;
            switch (type) {
                case 1:
                    network = (Network) cellularNetwork;
                    break;
                case 2:
                    network = (Network) wifiNetwork;
                    break;
                case 3:
                    network = (Network) extWifiNetwork;
                    break;
                default:
                    return false;
            }
            if (network != null) {
                // 通过反射把fd写入FileDescriptor后再绑定到网络
                final FileDescriptor fileDescriptor = new FileDescriptor();
                // If the platform lacks setInt$, the NoSuchMethodException is caught below and
                // reported, and the method returns false.
                final Method setInt = FileDescriptor.class
                        .getDeclaredMethod("setInt$", Integer.TYPE);
                setInt.invoke(fileDescriptor, fd);
                network.bindSocket(fileDescriptor);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A SocketException from the bind is only printed; every other failure also goes to
            // ErrorReporter.
            if (!(e instanceof SocketException))
                ErrorReporter.report(e);
        }
        return false;
    }

    /**
     * Uses the same type mapping and error handling as bindSocketFd, for a java.net.Socket that
     * needs no descriptor conversion.
     */
    public static boolean bindSocket(int type, Socket socket) {
        if (!DeviceUtils.isSocketBindingSupported()) {
            return false;
        }

        try {
            Network network;
            switch (type) {
                case 1:
                    network = (Network) cellularNetwork;
                    break;
                case 2:
                    network = (Network) wifiNetwork;
                    break;
                case 3:
                    network = (Network) extWifiNetwork;
                    break;
                default:
                    return false;
            }
            if (network != null) {
                network.bindSocket(socket);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!(e instanceof SocketException))
                ErrorReporter.report(e);
        }
        return false;
    }

    /**
     * Can be called when nothing is registered. Unregistering a callback that was never registered
     * throws IllegalArgumentException, which is swallowed.
     */
    public static void unregister(Context context) {
        if (!DeviceUtils.isNetworkRequestSupported()) {
            return;
        }

        // State is cleared before the ConnectivityManager lookup, so the flag and the handles
        // reset even if that lookup returns null.
        registered = false;
        cellularNetwork = null;
        wifiNetwork = null;
        extWifiNetwork = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        // The callback fields are not cleared. One IllegalArgumentException skips the unregister
        // calls that follow it.
        try {
            if (cellularCallback != null)
                connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) cellularCallback);
            if (wifiCallback != null)
                connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) wifiCallback);
            if (extWifiCallback != null)
                connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) extWifiCallback);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
