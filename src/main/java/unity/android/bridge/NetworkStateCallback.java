/*
 * Writes the owning NetworkConnectivity's state field from default-network events, so that field
 * always reflects the latest event received.
 */
package unity.android.bridge;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkConnectivity monitor;

    public NetworkStateCallback(final NetworkConnectivity monitor) {
        super();
        this.monitor = monitor;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // State 1 for cellular, 2 for any other transport.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            this.monitor.state = 1;
        } else {
            this.monitor.state = 2;
        }
    }

    @Override
    public final void onLost(Network network) {
        super.onLost(network);
        // Resets to 0; state goes back to 1 or 2 only on a later onCapabilitiesChanged.
        this.monitor.state = 0;
    }

    @Override
    public final void onUnavailable() {
        super.onUnavailable();
        this.monitor.state = 0;
    }
}
