/*
 * Serves as both the success and error listener of a Volley request, forwarding the URL, callback
 * and result to an AndroidDownloadManager handler picked by the selector. Success and error use
 * separate mappings, so one selector can reach differently named handlers on each path.
 */
package in.mellavo.admon.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class DownloadResponseListener implements Response.Listener, Response.ErrorListener {
    // Selects which AndroidDownloadManager handler receives the result.
    public final int type;
    public final DownloadManagerCallback callback;
    public final String url;

    public DownloadResponseListener(String url, DownloadManagerCallback callback, int type) {
        this.type = type;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        int type = this.type;
        String url = this.url;
        DownloadManagerCallback callback = this.callback;
        // Selector 1 reaches the insecure failure handler, 3 the download failure handler, and
        // every other value, including 0 and 2, the request failure handler.
        switch (type) {
            case 1:
                AndroidDownloadManager.sendInsecureFailure(url, callback, volleyError);
                return;
            case 3:
                AndroidDownloadManager.downloadFileFailure(url, callback, volleyError);
                return;
            default:
                AndroidDownloadManager.sendRequestFailure(url, callback, volleyError);
                return;
        }
    }

    @Override
    public void onResponse(Object obj) {
        int type = this.type;
        String url = this.url;
        DownloadManagerCallback callback = this.callback;
        // Selector 0 reaches the insecure success handler and every other value the download
        // handler; a non-String response throws ClassCastException on the cast.
        switch (type) {
            case 0:
                AndroidDownloadManager.sendInsecureSuccess(url, callback, (String) obj);
                return;
            default:
                AndroidDownloadManager.downloadFileSuccess(url, callback, (String) obj);
                return;
        }
    }
}
