/*
 * Routes privacy calls from the Flutter side into the game's native code. Consent updates arrive
 * as a method call with action key "a", and privacy state strings are passed straight to
 * GameSpecific.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.GameSpecific;

import io.flutter.plugin.common.MethodCall;

import org.json.JSONException;

public class PSPrivacy {
    private static final String FLUTTER_ROUTE_NAME = "data_privacy";

    /**
     * Returns true when the action is handled, even if the update throws JSONException, and false
     * for any other action.
     */
    public static boolean handleMoPubDartCall(MethodCall call) {
        String action = call.argument("a");
        switch (action) {
            case "updateMopubConsentStatus":
                try {
                    return updateCurrentConsentStatusFromDart(call.argument("optedOut"),
                    call.argument("optReason"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
        }
        return false;
    }

    public static void sendDataPrivacyStatesToGame(String privacyJsonString) {
        Log.d("WORDROLL", "Flutter call back to native:" + privacyJsonString);
        GameSpecific.updateUserPrivacyDataFromDart(privacyJsonString);

    }

    private static boolean updateCurrentConsentStatusFromDart(String lastDecision, String last_reason) throws JSONException {
        Log.d("WORDROLL", "CCPA: DATA_PRIVACY: CONSENT: got call from dart to native: " + lastDecision + ":" + last_reason);
        // Only the exact string "true" for optedOut passes false as the consent flag, and any
        // other value passes true.
        GameSpecific.UpdateUserConsentStatus(!lastDecision.equals("true"), last_reason);
        return true;
    }
}
