/*
 * Volley POST request for a controller action that sends its params map as a form-encoded body and
 * mirrors each raw response to the Unity ConnectionController. parseNetworkResponse builds a JSON
 * record of response text, controller, action, request data and status code, sends it, and only
 * then hands on to StringRequest parsing, so Unity hears of the response before the
 * ControllerResponseListener runs. Failures go to ControllerErrorListener, which sends the same
 * keys with the error fields set.
 */
package library;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ControllerRequest extends StringRequest {

    public final String controller;
    public final String action;
    public final HashMap params;

    public ControllerRequest(String url, ControllerResponseListener response, ControllerErrorListener error, String pController, String pAction, HashMap pParams) {
        super(Method.POST, url, response, error);
        controller = pController;
        action = pAction;
        params = pParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    public final Map getParams() {
        // Volley encodes this map as the request body; it must map String to String and hold
        // "data", which parseNetworkResponse also reads.
        return this.params;
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        int statusCode = response.statusCode;
        // Decodes the bytes with the platform default charset, not a charset declared by the
        // response.
        String responseString = new String(response.data);

        JSONObject returnObject;
        try {
            JSONObject obj = new JSONObject();
            obj.put("response", responseString.replaceAll("\"", "\\\""));
            obj.put("c", controller);
            obj.put("a", action);
            obj.put("requestData", ((String) params.get("data")).replaceAll("\"", "\\\""));
            obj.put("responseCode", statusCode);
            obj.put("isHttpError", false);
            obj.put("isNetworkError", false);
            obj.put("error", "");
            returnObject = obj;
        } catch (JSONException e) {
            e.printStackTrace();
            returnObject = new JSONObject();
        }

        final String returnString = returnObject.toString();
        UnityPlayer.UnitySendMessage("ConnectionController", "HandleRequestAndResultDataFromAndroid", returnString);
        // The super call still builds the normal string Response, so the success listener receives
        // the body as well.
        return super.parseNetworkResponse(response);
    }
}
