// Stand-in for Google Mobile Ads' AdapterResponseInfo.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adSourceName;
    private final String adSourceInstanceId;

    public AdapterResponseInfo(String adSourceName, String adSourceInstanceId) {
        this.adSourceName = adSourceName;
        this.adSourceInstanceId = adSourceInstanceId;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public String getAdSourceInstanceId() {
        return adSourceInstanceId;
    }
}
