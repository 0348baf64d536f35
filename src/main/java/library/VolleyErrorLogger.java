/*
 * Volley error listener that only prints the failed request's stack trace.
 */
package library;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class VolleyErrorLogger implements Response.ErrorListener{
	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
	}
}
