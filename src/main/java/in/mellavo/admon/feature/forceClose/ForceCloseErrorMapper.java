/*
 * Dispatches a single argument to one of thirty static callbacks across the force-close, feature
 * and MAX mediation classes, chosen by the mode fixed at construction, and returns whatever that
 * callback returns. Most modes take an Exception, while modes 4, 7, 12, 13 and 14 take a data
 * value and return a converted or tested result instead. Each case casts the argument itself, so a
 * value of the wrong type throws ClassCastException only when invoke runs.
 */
package in.mellavo.admon.feature.forceClose;

import in.mellavo.admon.feature.forceCloseV2.ForceCloseV2Controller;
import in.mellavo.admon.feature.historicalClient.CrashesData;
import in.mellavo.admon.feature.historicalClient.HistoricClientModel;
import in.mellavo.admon.feature.mysteryBox.MysteryBox;
import in.mellavo.admon.feature.uidIntegration.UIDIntegration;
import in.mellavo.admon.feature.video.RewardedVideoFeatureController;
import in.mellavo.admon.mediation.SingleMediationDecisionMaker;
import in.mellavo.admon.mediation.config.ConfigDownloadManager;
import in.mellavo.admon.mediation.max.MaxController;
import in.mellavo.admon.mediation.max.feature.MaxFeatureController;
import in.mellavo.admon.mediation.max.feature.banner.confirmedClick.ConfirmedClickController;
import in.mellavo.admon.mediation.max.feature.screenTransitionAds.MediationStaHandler;
import in.mellavo.admon.mediation.max.model.appOpen.MaxAppOpen;
import in.mellavo.admon.mediation.max.model.banner.doubleBanner.MaxDoubleBanners;
import in.mellavo.admon.mediation.max.model.banner.multipleBanner.MaxMultipleBanners;
import in.mellavo.admon.mediation.max.model.banner.prebid.PrebidBannerHandler;
import in.mellavo.admon.mediation.max.model.banner.singleBanner.MaxBanners;
import in.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial.MaxMultipleInterstitials;
import in.mellavo.admon.mediation.max.model.interstitial.singleInterstitial.MaxInterstitials;

import java.util.Map;

import kotlin.jvm.functions.Function1;

import sn.g_2;

public final class ForceCloseErrorMapper implements Function1 {

    // Selects which callback this instance forwards to.
    public final int mode;

    /**
     * Apart from mode the instance has no state, so one object per mode can be created once and
     * reused for every invocation.
     */
    public ForceCloseErrorMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (mode) {
            case 0: {
                // Mode 0 is the only one routed to ForceClose itself.
                return ForceClose.logForceCloseScheduleFailure((Exception) obj);
            }
            case 1: {
                // Modes 1 to 3 all go to ForceCloseV2Controller, each to a different handler.
                return ForceCloseV2Controller.onGrantApprovalScheduleFailed((Exception) obj);
            }
            case 2: {
                return ForceCloseV2Controller.onForceCloseTimerScheduleFailed((Exception) obj);
            }
            case 3: {
                return ForceCloseV2Controller.onXButtonScheduleFailed((Exception) obj);
            }
            // Mode 4 expects a CrashesData and returns what crashCountText produces, not an error
            // result.
            case 4: {
                return HistoricClientModel.crashCountText((CrashesData) obj);
            }
            case 5: {
                return MysteryBox.onMidnightReinitError((Exception) obj);
            }
            case 6: {
                return UIDIntegration.logScheduleFailure((Exception) obj);
            }
            case 7: {
                // Mode 7 expects a g_2 value rather than an Exception.
                return RewardedVideoFeatureController.configureJson((g_2) obj);
            }
            case 8: {
                return SingleMediationDecisionMaker.logNoAdTrackingFailure((Exception) obj);
            }
            case 9: {
                return ConfigDownloadManager.logScheduleFailure((Exception) obj);
            }
            case 10: {
                return MaxController.logNoAdTrackingError((Exception) obj);
            }
            case 11: {
                return MaxFeatureController.logSaveException((Exception) obj);
            }
            case 12: {
                // Modes 12 and 13 both expect a Map.Entry; 12 goes to formatOverlayEntry and 13 to
                // formatEntry.
                return ConfirmedClickController.formatOverlayEntry((Map.Entry) obj);
            }
            case 13: {
                return ConfirmedClickController.formatEntry((Map.Entry) obj);
            }
            case 14: {
                // Mode 14 expects a String and returns the result of isInterstitialOrBackfill.
                return MediationStaHandler.isInterstitialOrBackfill((String) obj);
            }
            case 15: {
                return MaxAppOpen.onRetryScheduleFailed((Exception) obj);
            }
            case 16: {
                return MaxDoubleBanners.logScheduleBannerError((Exception) obj);
            }
            case 17: {
                return MaxDoubleBanners.logInitialiseAdUnitsError((Exception) obj);
            }
            case 18: {
                // Modes 18 to 22 all target MaxMultipleBanners, and modes 25 to 28 all target
                // MaxMultipleInterstitials.
                return MaxMultipleBanners.logRetryLoadScheduleFailure((Exception) obj);
            }
            case 19: {
                return MaxMultipleBanners.logAdUnitInitScheduleFailure((Exception) obj);
            }
            case 20: {
                return MaxMultipleBanners.logInitializerScheduleFailure((Exception) obj);
            }
            case 21: {
                return MaxMultipleBanners.logBannerLoadScheduleFailure((Exception) obj);
            }
            case 22: {
                return MaxMultipleBanners.logBannerShowScheduleFailure((Exception) obj);
            }
            case 23: {
                return PrebidBannerHandler.onRetryScheduleFailed((Exception) obj);
            }
            case 24: {
                return MaxBanners.onRefreshTimerFailed((Exception) obj);
            }
            case 25: {
                return MaxMultipleInterstitials.scheduleInitializerFailed((Exception) obj);
            }
            case 26: {
                return MaxMultipleInterstitials.retryLoadFailed((Exception) obj);
            }
            case 27: {
                return MaxMultipleInterstitials.initialiseAdUnitFailed((Exception) obj);
            }
            case 28: {
                return MaxMultipleInterstitials.scheduleTimeoutReloadFailed((Exception) obj);
            }
            // Mode 29 and any value outside 0 to 28, negatives included, reach this case, so an
            // unexpected mode routes to MaxInterstitials without an error.
            default: {
                return MaxInterstitials.logScheduleRetryFailure((Exception) obj);
            }
        }
    }
}
