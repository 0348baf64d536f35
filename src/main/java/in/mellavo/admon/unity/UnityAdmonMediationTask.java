/*
 * Queues a no-payload event for Unity: run calls one of twenty-five UnityAdmonMediation relay
 * methods with only the stored mediation, picked by the selector fixed at construction. The relays
 * cover clicks, displays, hides, load and ready signals, banner expand and collapse,
 * cross-promotion and initialization failure across the app open, rewarded, interstitial,
 * mid-puzzle, screen transition, audio, inactivity and banner formats. Because the selector is a
 * bare int, renumbering a case changes which relay an existing selector value reaches.
 */
package in.mellavo.admon.unity;

public final class UnityAdmonMediationTask implements Runnable {
    // Selects which relay method run() calls.
    public final int type;
    /**
     * The only argument every relay receives; the task adds no data of its own.
     */
    public final UnityAdmonMediation mediation;

    /**
     * Stores the mediation and the selector without checks; a null mediation is passed straight on
     * to the relay.
     */
    public UnityAdmonMediationTask(UnityAdmonMediation mediation, int type) {
        this.type = type;
        this.mediation = mediation;
    }

    @Override
    public final void run() {
        int type = this.type;
        UnityAdmonMediation mediation = this.mediation;
        // Each case returns right after its relay, so exactly one relay runs per run call.
        switch (type) {
            case 0:
                UnityAdmonMediation.relayAppOpenAdClicked(mediation);
                return;
            case 1:
                UnityAdmonMediation.relayRewardedVideoAdClicked(mediation);
                return;
            case 2:
                UnityAdmonMediation.relayMidPuzzleAdClicked(mediation);
                return;
            case 3:
                UnityAdmonMediation.relayXPromoAd(mediation);
                return;
            case 4:
                UnityAdmonMediation.relayP2EITAdReady(mediation);
                return;
            case 5:
                UnityAdmonMediation.relayAdOnInactivityHidden(mediation);
                return;
            case 6:
                UnityAdmonMediation.relayBannerAdExpanded(mediation);
                return;
            case 7:
                UnityAdmonMediation.relayAudioAdClosed(mediation);
                return;
            case 8:
                UnityAdmonMediation.relayMidPuzzleAdHidden(mediation);
                return;
            case 9:
                UnityAdmonMediation.relayInterstitialAdClicked(mediation);
                return;
            case 10:
                UnityAdmonMediation.relayAdOnInactivityClicked(mediation);
                return;
            case 11:
                UnityAdmonMediation.relayAppOpenAdDisplayed(mediation);
                return;
            case 12:
                UnityAdmonMediation.relayScreenTransitionAdClicked(mediation);
                return;
            case 13:
                UnityAdmonMediation.relayInterstitialAdHidden(mediation);
                return;
            case 14:
                UnityAdmonMediation.relayAudioAdDisplayed(mediation);
                return;
            case 15:
                UnityAdmonMediation.relayAppOpenAdHidden(mediation);
                return;
            case 16:
                UnityAdmonMediation.relayMidPuzzleAdDisplayed(mediation);
                return;
            case 17:
                UnityAdmonMediation.relayAudioAdLoaded(mediation);
                return;
            case 18:
                UnityAdmonMediation.relayAdOnInactivityDisplayed(mediation);
                return;
            case 19:
                UnityAdmonMediation.relayInterstitialAdDisplayed(mediation);
                return;
            case 20:
                UnityAdmonMediation.relayRewardedVideoAdDisplayed(mediation);
                return;
            case 21:
                UnityAdmonMediation.relayScreenTransitionAdDisplayed(mediation);
                return;
            case 22:
                UnityAdmonMediation.relayInitializationFailed(mediation);
                return;
            case 23:
                UnityAdmonMediation.relayBannerAdCollapsed(mediation);
                return;
            // Selectors 24 and above, and negative ones, all reach the banner click relay, so an
            // out-of-range value still triggers a relay rather than doing nothing.
            default:
                UnityAdmonMediation.relayBannerAdClicked(mediation);
                return;
        }
    }
}
