/*
 * Keeps only the CecEventDispatcher; the bus and context holder are null-checked but not stored,
 * and the properties singleton's base URL is read during construction.
 */
package device.info;

import com.draratix.android.sdk.utility.DraraTixProperties;

import network.ContextHolder;
import bridge.JsBridge;

public final class DispatcherHolder implements DispatcherContract {
    public final CecEventDispatcher dispatcher;

    public DispatcherHolder(JsBridge bus, CecEventDispatcher dispatcher, ContextHolder holder) {
        bus.getClass();
        dispatcher.getClass();
        holder.getClass();
        this.dispatcher = dispatcher;
        DraraTixProperties.INSTANCE.getBaseUrl();
    }
}
