package library;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.unity3d.player.UnityPlayer;

public final class FallbackErrorListener implements Response.ErrorListener {

    public final String fallBackMessage;

    public FallbackErrorListener(String pFallBackMessage) {
        fallBackMessage = pFallBackMessage;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null error message (a timeout, an HTTP error status) is not logged, but Unity still
        // gets the fallback message.
        if (error.getMessage() != null) {
            Log.d("WORDROLL", error.getMessage());
        }
        // The fallback string goes to the image download handler unchanged.
        UnityPlayer.UnitySendMessage("ConnectionController", "HandleImageDownloadResult", this.fallBackMessage);
    }
}
