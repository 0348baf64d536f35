/*
 * Volley callback for a downloaded file that saves the bytes under the fileName given in the
 * original request JSON and then notifies the Unity ConnectionController, sending that request
 * JSON with controller and action added.
 */
package library;

import android.util.Log;

import com.android.volley.Response;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import velvinix.Util;

public final class FileDownloadListener implements Response.Listener<byte[]> {

    public final String requestJson;
    public final String controller;
    public final String action;

    public FileDownloadListener(String pRequestJson, String pController, String pAction) {
        requestJson = pRequestJson;
        controller = pController;
        action = pAction;
    }

    @Override
    public void onResponse(byte[] response) {
        // A null body is ignored and, like a failure below, leaves Unity without any callback.
        if (response != null) {
            try {
                JSONObject request = new JSONObject(requestJson);
                request.put("controller", controller);
                request.put("action", action);
                // requestJson must contain fileName; without it getString throws and the file is
                // not saved.
                String fileName = request.getString("fileName");
                Util.SaveFileAs(fileName, response);
                UnityPlayer.UnitySendMessage("ConnectionController", "HandleFileDownloadResult", request.toString());
            } catch (Exception e) {
                Log.d("WORDROLL", "UNABLE TO DOWNLOAD FILE");
                e.printStackTrace();
            }
        }
    }
}
