/*
 * Carries either a screen transition break-screen event for Unity or an OMID configuration call,
 * with the constructor used fixing which. The shared Object fields hold the mediation or
 * AdConfig.OmidConfig and a String or G8 payload, and run casts them back according to the
 * selector.
 */
package in.mellavo.admon.unity;

import com.inmobi.commons.core.configs.AdConfig;
import com.inmobi.media.G8;
import com.inmobi.media.V8;

public final class UnityOmidTask implements Runnable {
    // Set by the constructor used: 0 for the mediation relay, 1 for the OMID config task.
    public final int type;
    public final Object target;
    public final Object payload;
    public final int firstValue;
    public final int secondValue;

    public UnityOmidTask(UnityAdmonMediation mediation, int firstValue, int secondValue, String payload) {
        this.type = 0;
        this.target = mediation;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.payload = payload;
    }

    /**
     * Unlike the first constructor, this one takes firstValue before the payload and secondValue
     * after it.
     */
    public UnityOmidTask(AdConfig.OmidConfig omidConfig, int firstValue, G8 payload, int secondValue) {
        this.type = 1;
        this.target = omidConfig;
        this.firstValue = firstValue;
        this.payload = payload;
        this.secondValue = secondValue;
    }

    @Override
    public final void run() {
        // The casts below match because each constructor sets the selector together with the field
        // types it stores.
        switch (this.type) {
            case 0:
                UnityAdmonMediation mediation = (UnityAdmonMediation) this.target;
                String str = (String) this.payload;
                UnityAdmonMediation.relayScreenTransitionAdBreakScreen(mediation, this.firstValue, this.secondValue, str);
                return;
            default:
                AdConfig.OmidConfig omidConfig = (AdConfig.OmidConfig) this.target;
                V8.a(omidConfig, this.firstValue, (G8) this.payload, this.secondValue);
                return;
        }
    }
}
