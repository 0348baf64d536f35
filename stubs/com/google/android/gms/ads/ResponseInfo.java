// Stand-in for Google Mobile Ads' ResponseInfo.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.UUID;

public class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    public ResponseInfo() {
        this("AdMob Network");
    }

    /** The answer of an ad that the named ad source filled (a custom event reports "Custom Event"). */
    public ResponseInfo(String adSourceName) {
        loadedAdapterResponseInfo = new AdapterResponseInfo(adSourceName, "0");
    }

    public String getResponseId() {
        return responseId;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }

    public Bundle getResponseExtras() {
        return new Bundle();
    }
}
