// Stand-in for the Oblatec audio-ad SDK's fill data (eCPM of the available ad).
package io.oblatec.sdk.callbackData;

public class AdData {
    public final double eCPM;
    public AdData(double eCPM) { this.eCPM = eCPM; }
    public double getEcpm() { return eCPM; }
}
