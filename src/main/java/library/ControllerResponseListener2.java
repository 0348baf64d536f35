/*
 * Volley success callback that times a native controller call against the owning Controller's
 * recorded start time, logs the duration and body, and forwards the response to Unity as JSON with
 * the controller, action and caller-supplied info. It stores the end time on the owner and reads
 * it back, so the owner's start time must be set when the request begins.
 */
package library;

import android.util.Log;

import com.android.volley.Response;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import velvinix.Util;

public final class ControllerResponseListener2 implements Response.Listener<String> {

    public final Controller owner;
    public final String controller;
    public final String action;
    public final String info;

    public ControllerResponseListener2(Controller pControllerExecutor, String pController, String pAction, String pInfo) {
        owner = pControllerExecutor;
        controller = pController;
        action = pAction;
        info = pInfo;
    }

    @Override
    public void onResponse(String response) {
        long currentTimestamp = Util.getCurrentTimestampMs();
        // The end time is written before the duration is computed, because the duration reads it
        // back from the owner.
        Controller.setEndTime(owner, currentTimestamp);
        // Millisecond timestamps divided by 1000 with integer division: 2500 ms elapsed logs as
        // 2sec.
        long duration = (Controller.getEndTime(owner)-Controller.getStartTime(owner))/1000;
        Log.i("WORDROLL", "Native call: Controller:"+controller+";Action:"+action+" success response time "+duration+"sec");
        Log.i("WORDROLL", "Native call: Controller:"+controller+";Action:"+action+" success response "+response);
        JSONObject returnObject;
        try {
            JSONObject obj = new JSONObject();
            obj.put("controller", controller);
            obj.put("action", action);
            obj.put("info", info);
            obj.put("response", response.replaceAll("\"", "\\\""));
            returnObject = obj;
            UnityPlayer.UnitySendMessage("ConnectionController", "HandleGetResultFromAndroid", returnObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
