/*
 * Volley success listener for one controller request. It stamps the controller's end time and logs
 * the elapsed time and the body. It then either hands the body to the controller or, when
 * forwardToUnity is set, wraps it in JSON and sends it to Unity's ConnectionController.
 */
package library;

import android.util.Log;

import com.android.volley.Response;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import velvinix.Util;

/**
 * The five final fields hold one request's routing and payload, so the asynchronous response can
 * be matched back to that request.
 */
public final class ControllerResponseListener implements Response.Listener<String>{
	public final Controller controller;
	public final String	  controllerName;
	public final String	  actionName;
	public final boolean	 forwardToUnity;
	public final String	  requestData;

	public ControllerResponseListener(Controller controller, String controllerName, String actionName, boolean forwardToUnity, String requestData){
		this.controller = controller;
		this.controllerName = controllerName;
		this.actionName = actionName;
		this.forwardToUnity = forwardToUnity;
		this.requestData = requestData;
	}
	@Override
	public void onResponse(String response) {

		// receive response
		Controller.setEndTime(controller , Util.getCurrentTimestampMs());
		// Elapsed time uses integer division, so 2500 ms logs as 2 sec and anything under a second
		// logs 0.
		Log.i("WORDROLL", "Native call: Controller:" + controllerName +
				";Action:" + actionName + " success response time " +  ((Controller.getEndTime(controller)  -                  Controller.getStartTime(controller))/1000L )+"sec");

		Log.i("WORDROLL", "Native call: Controller:" + controllerName +
				";Action:" + actionName + " success response " +
				response);

		// Without forwarding, all parsing is left to the controller and nothing reaches Unity.
		if (!forwardToUnity) {
			controller.processResponse(response);
			return;
		}

		JSONObject obj = null;

		try {
			// Track requests get an empty object. Other requests parse requestData, so the
			// original request fields travel back to Unity beside "response", and malformed
			// request data falls back to an empty object.
			if(controllerName.equals("track"))
				obj = new JSONObject();
			else
				obj = new JSONObject(requestData);
		} catch (JSONException e) {
			e.printStackTrace();
			obj = new JSONObject();
		}

		try {

			obj.put("response", response.replaceAll("\"", "\\\""));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// send json object to unity manager

		UnityPlayer.UnitySendMessage("ConnectionController",
				"HandleResultFromAndroid", obj.toString());
	}
}
