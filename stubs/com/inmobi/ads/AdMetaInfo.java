// Stand-in for the InMobi SDK ad meta data.
package com.inmobi.ads;

public class AdMetaInfo {
    /** Setting: bid reported with each ad that has no bid info of its own, 0 by default. */
    public static double bid;
    private final String creativeId;
    private final org.json.JSONObject bidInfo;

    public AdMetaInfo(String creativeId) {
        this(creativeId, null);
    }

    public AdMetaInfo(String creativeId, org.json.JSONObject bidInfo) {
        this.creativeId = creativeId;
        this.bidInfo = bidInfo;
    }

    public double getBid() {
        return bidInfo != null ? bidInfo.optDouble("bid", bid) : bid;
    }

    public String getCreativeID() {
        return creativeId;
    }
}
