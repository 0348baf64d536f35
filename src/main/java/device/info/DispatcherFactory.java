/*
 * Static factory that null-checks its three arguments and wraps them in a new DispatcherHolder.
 */
package device.info;

import network.ContextHolder;
import bridge.JsBridge;

public abstract class DispatcherFactory {
    public static final DispatcherHolder create(JsBridge bus, CecEventDispatcher dispatcher, ContextHolder holder) {
        bus.getClass();
        dispatcher.getClass();
        holder.getClass();
        return new DispatcherHolder(bus, dispatcher, holder);
    }
}
