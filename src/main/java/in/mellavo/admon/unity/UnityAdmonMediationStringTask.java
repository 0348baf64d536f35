/*
 * Queues a string-carrying event for Unity: each instance stores a mediation, a data string and a
 * selector, and run forwards the string to one of twelve UnityAdmonMediation relay methods.
 * Selectors 0 to 10 each map to their own relay, covering reward data, display failures for
 * several ad formats, initialization, audio runtime and event data.
 */
package in.mellavo.admon.unity;

public final class UnityAdmonMediationStringTask implements Runnable {
    // Selects which relay method run() calls.
    public final int type;
    public final UnityAdmonMediation mediation;
    /**
     * Forwarded as-is to the chosen relay; this class neither reads nor checks it, so null or
     * empty strings reach the relay unchanged.
     */
    public final String data;

    public UnityAdmonMediationStringTask(UnityAdmonMediation mediation, String data, int type) {
        this.type = type;
        this.mediation = mediation;
        this.data = data;
    }

    @Override
    public final void run() {
        int type = this.type;
        UnityAdmonMediation mediation = this.mediation;
        String data = this.data;
        switch (type) {
            case 0:
                UnityAdmonMediation.relayRvAfterRewardData(mediation, data);
                return;
            case 1:
                UnityAdmonMediation.relayRewardedVideoAdDisplayFailed(mediation, data);
                return;
            case 2:
                UnityAdmonMediation.relayAdOnInactivityDisplayFailed(mediation, data);
                return;
            case 3:
                UnityAdmonMediation.relayInitialized(mediation, data);
                return;
            case 4:
                UnityAdmonMediation.relayAudioAdsGameSideRuntime(mediation, data);
                return;
            case 5:
                UnityAdmonMediation.relayScreenTransitionAdDisplayFailed(mediation, data);
                return;
            case 6:
                UnityAdmonMediation.relayInterstitialAdDisplayFailed(mediation, data);
                return;
            case 7:
                UnityAdmonMediation.relayBannerAdDisplayFailed(mediation, data);
                return;
            case 8:
                UnityAdmonMediation.relayMidPuzzleAdDisplayFailed(mediation, data);
                return;
            case 9:
                UnityAdmonMediation.relayAppOpenAdDisplayFailed(mediation, data);
                return;
            case 10:
                UnityAdmonMediation.relayEventData(mediation, data);
                return;
            // Selectors 11 and up, and any negative selector, reach the cool-down payers relay.
            default:
                UnityAdmonMediation.relayRvCoolDownPayersData(mediation, data);
                return;
        }
    }
}
