/*
 * Contract for registering a view controller and unregistering a network observer.
 */
package network;

import app.draratix.presenter.BaseViewController;

public interface NetworkListener {
    void register(BaseViewController baseViewController);

    void unregister(NetworkObserver networkObserver);
}
