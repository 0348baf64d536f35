/*
 * Adapts AdMob's query-info generation callback to a ScarSignalSink. On success it forwards the
 * stored ad unit id, the query string and the QueryInfo object; on failure it passes the error
 * message through unchanged.
 */
package app.dortetia;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import scar.ScarSignalSink;

public class QueryInfoCallback extends QueryInfoGenerationCallback {

    public final String adUnitId;
    public final ScarSignalSink callback;

    public QueryInfoCallback(String adUnitId, ScarSignalSink callback) {
        this.adUnitId = adUnitId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        callback.onSuccess(adUnitId, queryInfo.getQuery(), queryInfo);
    }

    @Override
    public void onFailure(String error) {
        callback.onFailure(error);
    }
}
