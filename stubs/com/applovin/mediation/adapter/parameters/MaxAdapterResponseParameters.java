// Stand-in for AppLovin MAX's adapter response parameters (the custom network's placement id and the MAX ad unit).
package com.applovin.mediation.adapter.parameters;

public class MaxAdapterResponseParameters {
    private final String thirdPartyAdPlacementId;
    private final String adUnitId;

    public MaxAdapterResponseParameters(String thirdPartyAdPlacementId, String adUnitId) {
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
        this.adUnitId = adUnitId;
    }

    public String getThirdPartyAdPlacementId() {
        return thirdPartyAdPlacementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
