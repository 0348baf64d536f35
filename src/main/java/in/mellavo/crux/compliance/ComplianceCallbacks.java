/*
 * Each of the four consent-platform callbacks forwards to Unity through send with its own handle.
 * send turns the response into JSON, wraps it with that handle through Util.GetCallbackToUnityData
 * and passes it to HandleBridgeCall.
 */
package in.mellavo.crux.compliance;

import co.mellavo.crux_sdk_android.compliance.ComplianceCMPCallbacks;
import co.mellavo.crux_sdk_android.utils.CruxNativeResponse;

import com.unity3d.player.UnityPlayer;

import velvinix.Util;

/**
 * Hands each consent-platform answer to Unity's NativeCallbackHandler, under the callback's name.
 */
public class ComplianceCallbacks implements ComplianceCMPCallbacks {

    /**
     * UnitySendMessage carries only strings, so the wrapped object goes as its JSON text, and the
     * handle tells the Unity side which callback fired.
     */
    private static void send(String handle, CruxNativeResponse response) {
        UnityPlayer.UnitySendMessage("NativeCallbackHandler", "HandleBridgeCall",
                Util.GetCallbackToUnityData(response.toJSON().toString(), handle).toString());
    }

    @Override
    public void onCMPInitialisedCallback(CruxNativeResponse response) {
        send("onCMPInitialised", response);
    }

    @Override
    public void onConsentsReceivedCallback(CruxNativeResponse response) {
        send("onConsentsReceived", response);
    }

    @Override
    public void onCMPResponseCallback(CruxNativeResponse response) {
        send("onCMPResponse", response);
    }

    @Override
    public void onTCStringResponseCallback(CruxNativeResponse response) {
        send("onTCStringResponse", response);
    }
}
