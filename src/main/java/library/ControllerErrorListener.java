/*
 * Volley error callback for controller requests that reports the failure to the Unity
 * ConnectionController with the same keys ControllerRequest sends on a response. response is
 * empty, responseCode is -1, isHttpError is true, and isNetworkError tells whether Volley classed
 * the failure as a NetworkError.
 */
package library;

import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControllerErrorListener implements Response.ErrorListener {

    public final String controller;
    public final String action;
    public final HashMap params;

    public ControllerErrorListener(String pController, String pAction, HashMap pParams) {
        controller = pController;
        action = pAction;
        params = pParams;
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        Log.i("WORDROLL", "Controller:"+controller+";Action:"+action+" error response:" + e.getMessage());
        JSONObject returnObject;
        try {
            JSONObject obj = new JSONObject();
            obj.put("response", "");
            obj.put("c", controller);
            obj.put("a", action);
            // params must hold a String under "data": a missing entry throws NullPointerException,
            // which the JSONException handler does not catch, so nothing is sent.
            obj.put("requestData", ((String) params.get("data")).replaceAll("\"", "\\\""));
            obj.put("responseCode", -1);
            obj.put("isHttpError", true);
            obj.put("isNetworkError", e instanceof NetworkError );
            obj.put("error", e.getMessage());
            returnObject = obj;
        } catch (JSONException ex) {
            ex.printStackTrace();
            // If building the JSON fails, an empty object is still sent so Unity gets a callback
            // for this failure.
            returnObject = new JSONObject();
        }
        UnityPlayer.UnitySendMessage("ConnectionController", "HandleRequestAndResultDataFromAndroid", returnObject.toString());
    }
}
