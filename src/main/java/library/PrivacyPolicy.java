/*
 * Sends privacy and consent events from native code to the game engines. Acceptance, country and
 * age-range updates go to the Unity object NativeCallbackHandler's HandleBridgeCall, as JSON
 * wrapped by Util.GetCallbackToUnityData under CapturePrivacyPolicyEvents. showPrivacy instead
 * opens the privacy route in the Flutter module. In every method, a failure while filling the JSON
 * is printed, and the object built so far is still sent.
 */
package library;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

import in.mellavo.Constants;
import in.mellavo.common.flutter.FlutterBridge;

import org.json.JSONObject;

import velvinix.Util;

public class PrivacyPolicy {

    /**
     * Holds the last value passed to showPrivacy; it is 0 until showPrivacy is first called.
     */
    public static int ccpaBackToggle = 0;

    public static void acceptPrivacyPolicy() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "acceptPrivacyPolicy");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("NativeCallbackHandler", "HandleBridgeCall", Util.GetCallbackToUnityData(obj.toString(), "CapturePrivacyPolicyEvents").toString());
    }

    public static void showPrivacy(String region_abbr, String ccpaComplianceCountryCode, String signUpUrl, int ccpaBackToggle) {
        JSONObject info = new JSONObject();
        // Stored before the JSON is built, so it is set even if a later put fails.
        PrivacyPolicy.ccpaBackToggle = ccpaBackToggle;
        try {
            info.put("route", "privacy");
            info.put("theme", "green");
            // The region goes into both r and tr, c is always 0, and the game ID is turned into a
            // string by concatenation.
            info.put("r", region_abbr);
            info.put("tr", region_abbr);
            info.put("g", "" + Constants.GAME_ID);
            info.put("c", "0");
            info.put("cc", ccpaComplianceCountryCode);
            info.put("su", signUpUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        FlutterBridge.sendDataToFlutterModule(info.toString(), true);
    }

    public static void UpdateConsentInformation(Context context) {
    }

    public static void updateChosenCountry(String cc) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "updateCountry");
            obj.put("cc", cc);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("NativeCallbackHandler", "HandleBridgeCall", Util.GetCallbackToUnityData(obj.toString(), "CapturePrivacyPolicyEvents").toString());
    }

    public static void updateAgeRange(String min, String max) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "updateAgeRange");
            // Minimum and maximum are passed through as the strings given.
            obj.put("cmin", min);
            obj.put("cmax", max);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        UnityPlayer.UnitySendMessage("NativeCallbackHandler", "HandleBridgeCall", Util.GetCallbackToUnityData(obj.toString(), "CapturePrivacyPolicyEvents").toString());
    }
}
