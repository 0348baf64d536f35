/*
 * Tracks a coarse connection state: 0 for none, 1 for cellular, 2 for any other transport. The
 * constructor seeds state from the active network's capabilities, then registers a
 * NetworkStateCallback that writes the same field as the default network changes. unregister
 * removes that callback. If the connectivity service is missing, the constructor logs an error,
 * state stays 0 and unregister does nothing.
 */
package unity.android.bridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

public final class NetworkConnectivity {
    public final NetworkStateCallback callback;
    public final ConnectivityManager connectivityManager;
    public int state = 0;

    public NetworkConnectivity(final Context context) {
        this.callback = new NetworkStateCallback(this);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final var connectivityManager = this.connectivityManager;
        if (connectivityManager == null) {
            UnityLog.Log(Log.ERROR, "NetworkConnectivity: ConnectivityManager not found");
        } else {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                if (networkCapabilities != null) {
                    // A network that has a cellular transport counts as cellular even if it has
                    // other transports too, giving 1.
                    this.state = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? 1 : 2;
                }
            }
            // Registers only after seeding, so later callbacks overwrite the initial value.
            connectivityManager.registerDefaultNetworkCallback(this.callback);
        }
    }

    public final void unregister() {
        ConnectivityManager connectivityManager = this.connectivityManager;
        if (connectivityManager == null) return;
        connectivityManager.unregisterNetworkCallback(this.callback);
    }
}
