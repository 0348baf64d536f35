// Stand-in for the Oblatec audio-ad SDK's impression data.
package io.oblatec.sdk.callbackData;

import io.oblatec.sdk.AdUnit;

public class ImpressionData {
    private final double payableAmount;
    private final String sessionID;
    private final String placementID;
    private final AdUnit.PlacementType placementType;
    private final double ecpm;

    public ImpressionData(double payableAmount, String sessionID, String placementID, AdUnit.PlacementType placementType, double ecpm) {
        this.payableAmount = payableAmount;
        this.sessionID = sessionID;
        this.placementID = placementID;
        this.placementType = placementType;
        this.ecpm = ecpm;
    }

    public double getPayableAmount() { return payableAmount; }
    public String getSessionID() { return sessionID; }
    public String getPlacementID() { return placementID; }
    public AdUnit.PlacementType getPlacementType() { return placementType; }
    public double getEcpm() { return ecpm; }
}
