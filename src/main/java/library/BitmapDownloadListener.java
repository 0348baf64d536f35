/*
 * Handles a downloaded bitmap: encodes it as PNG, saves it under a name derived from a JSON
 * metadata string, and reports to the Unity ConnectionController. The JSON gains fileName and
 * nativeDownload fields before it is sent; on any failure the original metadata string is sent
 * unchanged instead.
 */
package library;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Response;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

import velvinix.Util;

public final class BitmapDownloadListener implements Response.Listener<Bitmap> {

    public final String metadata;

    public BitmapDownloadListener(String pMetadata) {
        metadata = pMetadata;
    }

    @Override
    public void onResponse(Bitmap response) {
        String returnString = metadata;
        try {
            Log.d("WORDROLL", "image downloaded ");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output.
            response.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] imageBytes = stream.toByteArray();

            JSONObject metadataJson = new JSONObject((String) metadata);
            String type = metadataJson.getString("type");

            // Non-badge images get a timestamp-based name with no extension; a badge is saved as
            // its badgeId plus .png, so badgeId "b7" becomes "b7.png".
            String fileName = "defaultImage_" + Util.getCurrentTimestamp();

            if(type.equals("badge")) {
                String badgeId = metadataJson.getString("badgeId");
                fileName = badgeId + ".png";
            }

            metadataJson.put("fileName", fileName);
            metadataJson.put("nativeDownload", true);

            Util.SaveFileAs(fileName, imageBytes);

            UnityPlayer.UnitySendMessage("ConnectionController", "HandleImageDownloadResult", metadataJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to the untouched metadata string, which has neither fileName nor
            // nativeDownload.
            UnityPlayer.UnitySendMessage("ConnectionController", "HandleImageDownloadResult", returnString);
        }
    }
}
