/*
 * StringRequest subclass whose response parsing reads the status code and then delegates to
 * StringRequest unchanged, so responses reach the listener as plain strings.
 */
package library;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public final class RawStringRequest extends StringRequest {

    public RawStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public final Response parseNetworkResponse(NetworkResponse response) {
        int statusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }
}
