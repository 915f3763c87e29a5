// Stand-in for the device's VPN interface (the platform's VPN manager cannot be had): VpnService.Builder, whose establish() hands out a file standing in for the TUN.
package host;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered for every Robolectric run in robolectric.properties. Addresses, routes and DNS servers
 * are checked as the platform does (numeric, prefix in range) and kept; establish() opens
 * tun-&lt;session&gt; in the temp directory read-write, so the descriptor is a real one the divider can
 * poll and read.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The configuration of the last interface established, e.g. "UURomSDK 26.26.26.1/24 route 0.0.0.0/0". */
    public static volatile String established;

    @RealObject
    private VpnService.Builder builder;
    private String session = "";
    private final List<String> config = new ArrayList<>();

    private static InetAddress numeric(String address, int prefix) {
        try {
            if (!address.matches("[0-9.]+|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) {
                throw new IllegalArgumentException("Bad address: " + address);
            }
            InetAddress a = InetAddress.getByName(address);
            if (prefix < 0 || prefix > a.getAddress().length * 8) {
                throw new IllegalArgumentException("Bad prefixLength");
            }
            return a;
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Bad address: " + address);
        }
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        config.add(numeric(address, prefixLength).getHostAddress() + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        config.add("route " + numeric(address, prefixLength).getHostAddress() + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        config.add("dns " + numeric(address, 0).getHostAddress());
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        config.add("disallow " + packageName);
        return builder;
    }

    /**
     * Unlike the platform's establish(), which gives null when the app is not prepared, this stub
     * never gives null: it only requires an address and opens an ordinary file in the temp
     * directory, not a TUN, so no packets move through it.
     */
    @Implementation
    protected ParcelFileDescriptor establish() {
        if (config.stream().noneMatch(c -> !c.contains(" "))) {
            throw new IllegalArgumentException("At least one address must be specified");
        }
        try {
            File tun = new File(System.getProperty("java.io.tmpdir"), "tun-" + session);
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
            established = session + " " + String.join(" ", config);
            return fd;
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
