/*
 * Volley error callback that logs the controller, action and error message under the WORDROLL tag
 * and does nothing else, so no result reaches Unity for a failed request.
 */
package library;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ControllerErrorLogger implements Response.ErrorListener {

    public final String controller;
    public final String action;

    public ControllerErrorLogger(String pController, String pAction) {
        controller = pController;
        action = pAction;
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        Log.i("WORDROLL", "Controller:" + controller + ";Action:" + action + " error response:" + e.getMessage());
    }
}
