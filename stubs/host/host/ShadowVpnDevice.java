// Stand-in for the device's VPN socket protection (the platform's VpnService.protect needs Android's libcore and netd): every socket counts as protected.
package host;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramSocket;

/**
 * Registered for every Robolectric run in robolectric.properties, with Robolectric's own
 * prepare() and protect(Socket). The stand-in TUN (ShadowVpnBuilder) carries no traffic, so every
 * socket already leaves outside the VPN, which is what protect() is asked to ensure.
 */
@Implements(VpnService.class)
public class ShadowVpnDevice extends ShadowVpnService {
    @Implementation
    protected boolean protect(DatagramSocket socket) {
        // This stub binds nothing and only checks that the socket is open, unlike the platform's
        // protect, which moves the socket off the VPN.
        return !socket.isClosed();
    }
}
