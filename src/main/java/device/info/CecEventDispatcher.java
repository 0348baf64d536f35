/*
 * Sends error events to the JavaScript side by building a dispatchCEC call and evaluating it
 * through the bridge host.
 */
package device.info;

import common.ErrorType;

import bridge.BridgeHost;
import bridge.JsBridge;

public final class CecEventDispatcher {
    public final JsBridge bus;

    public CecEventDispatcher(JsBridge bus) {
        bus.getClass();
        this.bus = bus;
    }

    public final void dispatchMessage(ErrorType error, String msg, int number) {
        error.getClass();
        msg.getClass();
        // Backslashes are doubled before single quotes are escaped, so it's becomes it\'s and the
        // added backslash is not doubled again.
        String js = androidx.compose.runtime.snapshots.a_2.i(number, " })", androidx.compose.runtime.snapshots.a_2.x("dispatchCEC({ message:'", msg.replace("\\", "\\\\").replace("'", "\\'"), "', type:'", error.name(), "', severity:"));
        JsBridge bus = this.bus;
        ((BridgeHost) bus).evaluateScript(js);
    }
}
