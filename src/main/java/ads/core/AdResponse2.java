/*
 * Immutable holder for one ad response. Placement and query ids are set by both constructors,
 * while the ad unit id, ad string and video length in milliseconds may be null.
 */
package ads.core;

public class AdResponse2 {
    public final String adString;
    public final String adUnitId;
    public final String placementId;
    public final String queryId;
    /**
     * Boxed so it can stay null when no video length is known.
     */
    public final Integer videoLengthMs;

    public AdResponse2(final String placementId, final String queryId, final String adUnitId, final String adString, final Integer videoLengthMs) {
        this.placementId = placementId;
        this.queryId = queryId;
        this.adUnitId = adUnitId;
        this.adString = adString;
        this.videoLengthMs = videoLengthMs;
    }

    /**
     * Shorthand for a response that carries only the placement and query ids, with the other three
     * fields set to null.
     */
    public AdResponse2(final String placementId, final String queryId) {
        this(placementId, queryId, null, null, null);
    }

    public String getAdString() {
        return adString;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getQueryId() {
        return queryId;
    }

    public Integer getVideoLengthMs() {
        return videoLengthMs;
    }
}
