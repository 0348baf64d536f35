/*
 * Stateless listener that hands every failed Google API client connection result straight to one
 * static handler, with no filtering and no mode choice.
 */
package callbacks;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.inmobi.media.P5;

public final class ConnectionFailedAdapter implements GoogleApiClient.OnConnectionFailedListener {
    public ConnectionFailedAdapter() {}

    @Override
    public final void onConnectionFailed(ConnectionResult connectionFailedResult) {
        P5.a(connectionFailedResult);
    }
}
