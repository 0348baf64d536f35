/*
 * Creates a new NetworkMonitor for the given context, typed as its NetworkListener interface.
 */
package network;

import android.content.Context;

public abstract class NetworkMonitorFactory {
    public static final NetworkListener create(Context context) {
        return new NetworkMonitor(context);
    }
}
