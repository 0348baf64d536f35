package in.mellavo.common;

import android.util.Log;

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback;

import library.Track;

import velvinix.Util;

/**
 * Receives Ignite service connection changes and fans each one out: it logs, sends a counter,
 * informs PSDTXPromoInstalls, then updates the wrapper's connected flag, which also notifies
 * Unity. Only the disconnect path catches exceptions, logging them through Util.LogException.
 */
class PSDTIgniteConnectionCallback implements IConnectionCallback {
    public PSDTIgniteConnectionCallback() {}

    @Override
    public void onConnected() {
        Log.e("WORDROLL", "IGNITE LOGS: Ignite Connected with Ignite Service");
        Track.trackCounterImmediate("ignite_auto_update", "", "", "ignite_sdk_connected", "", "", "", "", "");
        PSDTXPromoInstalls.handleIgniteConnected();
        PSDTIgniteSdkWrapper.HandleIgniteConnectionCallback(true);
    }

    @Override
    public void onDisconnected(String message) {
        try {
            Log.e("WORDROLL", "IGNITE LOGS: Ignite Disconnected with Ignite Service:" + message);
            // String concatenation turns a null message into the text "null" rather than throwing.
            Track.trackCounterImmediate("ignite_auto_update", "", "" + message, "ignite_sdk_disconnected", "  ", "", "", "", "");
            PSDTXPromoInstalls.handleIgniteDisconnected(message);
            PSDTIgniteSdkWrapper.HandleIgniteConnectionCallback(false);
        } catch (Exception e) {
            Util.LogException(e);
        }
    }
}
