/*
 * Watches the device's default network and tells registered view controllers when connectivity is
 * lost. The first registration subscribes this callback with the system ConnectivityManager, and
 * the unregister call that empties the set removes it. Changes to the set are synchronized on the
 * monitor. The system callbacks copy the set under the same lock and iterate over the copy outside
 * it.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import app.draratix.presenter.BaseViewController;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.util.HashSet;
import java.util.Iterator;

public final class NetworkMonitor extends ConnectivityManager.NetworkCallback implements NetworkListener {
    public final Context context;
    /**
     * Registered observers; being a set, it keeps one entry for a controller that is added twice.
     */
    public final HashSet listeners;

    public NetworkMonitor(Context context) {
        this.context = context;
        this.listeners = new HashSet();
    }

    @Override
    public final synchronized void unregister(NetworkObserver networkObserver) {
        // Unsubscribes only when a present observer was removed and no others remain; removing an
        // unknown observer changes nothing.
        if (this.listeners.remove(networkObserver) && this.listeners.isEmpty()) {
            Object systemService = this.context.getSystemService("connectivity");
            ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
            try {
                // An IllegalStateException or IllegalArgumentException here is logged, not rethrown, so unregister never fails
                // for the caller.
                connectivityManager.unregisterNetworkCallback(this);
            } catch (IllegalStateException | IllegalArgumentException unused) {
                DraraTixLog.d("Exception caught de-registering the network monitor");
            }
        }
    }

    @Override
    public final void onAvailable(Network network) {
        Iterator it;
        synchronized (this) {
            // Snapshot under the lock, so observers can register or unregister during notification
            // without a ConcurrentModificationException.
            it = new HashSet(this.listeners).iterator();
        }
        while (it.hasNext()) {
            // observers take no action when a network becomes available
            NetworkObserver networkObserver = (NetworkObserver) it.next();
        }
    }

    @Override
    public final void onLost(Network network) {
        Iterator it;
        synchronized (this) {
            it = new HashSet(this.listeners).iterator();
        }
        while (it.hasNext()) {
            // The cast in the next step relies on every entry being a BaseViewController, which
            // register ensures because it is the only method that adds entries.
            NetworkObserver networkObserver = (NetworkObserver) it.next();
            DraraTixLog.d("No internet connection detected.");
            ((BaseViewController) networkObserver).presenter.onConnectionLost();
        }
    }

    @Override
    public final synchronized void register(BaseViewController baseViewController) {
        this.listeners.add(baseViewController);
        // A size of one right after adding marks the first observer, so the system callback is
        // subscribed at that point.
        if (this.listeners.size() == 1) {
            Object systemService = this.context.getSystemService("connectivity");
            ConnectivityManager connectivityManager = (ConnectivityManager) systemService;
            try {
                // Any failure to subscribe is only logged, so register never throws to its caller.
                connectivityManager.registerDefaultNetworkCallback(this);
            } catch (Exception unused) {
                DraraTixLog.d("Exception caught registering the network monitor");
            }
        }
    }
}
