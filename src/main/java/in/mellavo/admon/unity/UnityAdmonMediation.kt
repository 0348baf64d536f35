/*
 * Connects a Unity game to the AdmonMediation singleton in both directions. Calls from the game
 * are forwarded directly to AdmonMediation.instance or to its mediation, audioMediation and
 * featureController parts, and their results come back unchanged. These calls include initialize,
 * show and hide requests, consent, pause and resume, and puzzle state. Events arrive through the
 * three listener interfaces this class implements. Each event is posted to a small executor and
 * passed to the Unity listener of the matching kind that setCallbacks stored. Call setCallbacks
 * before initialize, because any event relayed while its listener field is still null is dropped.
 */
package `in`.mellavo.admon.unity

import `in`.mellavo.admon.AdmonConfig
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.callbacks.AudioMediationListeners
import `in`.mellavo.admon.callbacks.FeatureListeners
import `in`.mellavo.admon.callbacks.MediationListeners
import `in`.mellavo.admon.unity.callbacks.UnityAudioMediationListeners
import `in`.mellavo.admon.unity.callbacks.UnityFeatureListeners
import `in`.mellavo.admon.unity.callbacks.UnityMediationListeners
import `in`.mellavo.admon.util.Logger
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory

/**
 * Reach this class through the companion's instance. initialize registers that shared object, not
 * the receiver, so a separately constructed object would forward calls but never receive events.
 */
@Suppress("unused")
public class UnityAdmonMediation : MediationListeners, FeatureListeners, AudioMediationListeners {

    // Callbacks to Unity are relayed off the calling thread.
    private val threadPoolExecutor = ScheduledThreadPoolExecutor(3, SdkThreadFactory())

    /**
     * Written only by setCallbacks and read on executor threads. While it is null, mediation
     * events such as onInitialized or ad display callbacks are discarded by the safe call, not
     * queued.
     */
    private var unityMediationListeners: UnityMediationListeners? = null
    /**
     * Receives feature events such as reward data, session updates and break-screen or toaster
     * requests, which are also dropped while it is null.
     */
    private var unityFeatureListeners: UnityFeatureListeners? = null
    /**
     * Receives audio ad events: loaded, displayed, closed, the start and end toasters, and runtime
     * updates.
     */
    private var unityAudioMediationListeners: UnityAudioMediationListeners? = null

    public companion object {
        /**
         * By default, lazy is synchronized, so one object is created on first access even when
         * several threads reach it together.
         */
        public val instance: UnityAdmonMediation by lazy { UnityAdmonMediation() }
    }

    public fun canShowInterstitialAd(): Boolean {
        // Asks the feature controller's personalisation object on every call. Nothing is cached
        // here.
        return AdmonMediation.instance.featureController.itAdsPersonalisation.canShowInterstitialAd()
    }

    public fun initialize(admonConfig: AdmonConfig): Unit {
        // Registers the shared instance for all three listener roles, so every event
        // AdmonMediation emits flows back through the relay methods below.
        AdmonMediation.instance.setCallbacks(instance, instance, instance)
        // Runs after registration, so events produced during initialization, such as onInitialized
        // or onInitializationFailed, already have a target on the AdmonMediation side.
        AdmonMediation.instance.initialize(admonConfig)
    }

    /**
     * Replaces all three listeners together. The parameters are non-null, so this method cannot
     * clear a listener back to null.
     */
    public fun setCallbacks(mediationListener: UnityMediationListeners,featureListener: UnityFeatureListeners,audioMediationListener: UnityAudioMediationListeners): Unit {
        unityMediationListeners = mediationListener
        unityFeatureListeners = featureListener
        unityAudioMediationListeners = audioMediationListener
    }

    /**
     * Answers false directly and never consults a Unity listener.
     */
    override fun isGameSpecificAudioTriggerFail(): Boolean {
        return false
    }

    @JvmName("setItViewCallFromMainPuzzle") public fun setItViewCallFromMainPuzzle(value: Boolean): Unit {
        // Writes straight into the shared application data that AdmonMediation holds. No event is
        // raised here.
        AdmonMediation.instance.applicationData.itViewCallFromMainPuzzle = value
    }

    /**
     * Passes the game's string through untouched. Its format is left to AdmonMediation to
     * interpret.
     */
    public fun onAction(data: String): Unit {
        AdmonMediation.instance.onAction(data)
    }

    override fun rvAfterRewardData(data: String): Unit {
        // Every relay follows this pattern: execute returns at once and the listener runs on a
        // pool thread. With up to three threads, two events posted back to back, such as a display
        // and then a hide, can reach Unity concurrently or in either order.
        threadPoolExecutor.execute { unityFeatureListeners?.rvAfterRewardData(data) }
    }

    override fun onRewardedVideoAdClicked(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onRewardedVideoAdClicked() }
    }

    override fun onMidPuzzleAdClicked(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onMidPuzzleAdClicked() }
    }

    override fun showXPromoAd(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.showXPromoAd() }
    }

    override fun onP2EITAdReady(): Unit {
        // Reaches the feature listener, not the mediation listener, even though it reports an ad
        // being ready.
        threadPoolExecutor.execute { unityFeatureListeners?.onP2EITAdReady() }
    }

    override fun onScreenTransitionAdDisplayFailed(error: String): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onScreenTransitionAdDisplayFailed(error) }
    }

    override fun onAdOnInactivityHidden(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onAdOnInactivityHidden() }
    }

    override fun onBannerAdExpanded(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onBannerAdExpanded() }
    }

    override fun onAudioAdClosed(): Unit {
        threadPoolExecutor.execute { unityAudioMediationListeners?.onAudioAdClosed() }
    }

    override fun onBannerAdLoaded(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onBannerAdLoaded() }
    }

    override fun onW2eLadderSessionUpdated(data: String): Unit {
        threadPoolExecutor.execute { unityFeatureListeners?.onW2eLadderSessionUpdated(data) }
    }

    override fun onW2eLadderSaveNotificationData(notificationData: String): Unit {
        threadPoolExecutor.execute { unityFeatureListeners?.onW2eLadderSaveNotificationData(notificationData) }
    }

    override fun updateAutoSurfacingEligibilityForBrightSdk(data: String): Unit {
        threadPoolExecutor.execute { unityFeatureListeners?.updateAutoSurfacingEligibilityForBrightSdk(data) }
    }

    override fun onBannerAdDisplayFailed(error: String): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onBannerAdDisplayFailed(error) }
    }

    override fun onMidPuzzleAdHidden(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onMidPuzzleAdHidden() }
    }

    override fun onInterstitialAdDisplayFailed(error: String): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onInterstitialAdDisplayFailed(error) }
    }

    override fun onMysteryBoxSessionUpdated(data: String): Unit {
        threadPoolExecutor.execute { unityFeatureListeners?.onMysteryBoxSessionUpdated(data) }
    }

    override fun rvCoolDownPayersData(data: String): Unit {
        threadPoolExecutor.execute { unityFeatureListeners?.rvCoolDownPayersData(data) }
    }

    override fun onInterstitialAdClicked(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onInterstitialAdClicked() }
    }

    override fun onAppOpenAdDisplayFailed(error: String): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onAppOpenAdDisplayFailed(error) }
    }

    override fun onAppOpenAdDisplayed(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onAppOpenAdDisplayed() }
    }

    override fun onScreenTransitionAdClicked(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onScreenTransitionAdClicked() }
    }

    override fun onInterstitialAdHidden(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onInterstitialAdHidden() }
    }

    override fun onAudioAdDisplayed(): Unit {
        threadPoolExecutor.execute { unityAudioMediationListeners?.onAudioAdDisplayed() }
    }

    override fun onAppOpenAdHidden(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onAppOpenAdHidden() }
    }

    override fun onMidPuzzleAdDisplayed(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onMidPuzzleAdDisplayed() }
    }

    override fun onAudioAdLoaded(): Unit {
        threadPoolExecutor.execute { unityAudioMediationListeners?.onAudioAdLoaded() }
    }

    override fun onAdOnInactivityDisplayed(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onAdOnInactivityDisplayed() }
    }

    override fun onInterstitialAdDisplayed(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onInterstitialAdDisplayed() }
    }

    override fun onRewardedVideoAdDisplayed(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onRewardedVideoAdDisplayed() }
    }

    override fun onScreenTransitionAdDisplayed(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onScreenTransitionAdDisplayed() }
    }

    override fun onInitializationFailed(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onInitializationFailed() }
    }

    override fun onBannerAdCollapsed(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onBannerAdCollapsed() }
    }

    override fun onBannerAdClicked(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onBannerAdClicked() }
    }

    /**
     * The flag is forwarded as given, so the game decides whether this pause counts as an actual
     * pause.
     */
    public fun onAppPause(onActualPause: Boolean): Unit {
        AdmonMediation.instance.onAppPause(onActualPause)
    }

    public fun onAppResume(onActualResume: Boolean): Unit {
        AdmonMediation.instance.onAppResume(onActualResume)
    }

    @JvmName("setScreenAfterAppPause") public fun setScreenAfterAppPause(screen: String): Unit {
        AdmonMediation.instance.setScreenAfterAppPause(screen)
    }

    /**
     * Both availability flags travel in one callback, so Unity always sees the interstitial and
     * rewarded states from the same moment.
     */
    override fun onAdAvailabilityChanged(interstitialAvailability: Boolean,rewardedVideoAvailability: Boolean): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onAdAvailabilityChanged(interstitialAvailability, rewardedVideoAvailability) }
    }

    /**
     * The two integers are passed through in the same order. This class applies no units or ranges
     * to them.
     */
    override fun showAudioAdToasterOnStart(audioCountdownTime: Int,logoPosition: Int): Unit {
        threadPoolExecutor.execute { unityAudioMediationListeners?.showAudioAdToasterOnStart(audioCountdownTime, logoPosition) }
    }

    override fun updateAudioAdsGameSideRuntime(gameSideRuntime: String): Unit {
        threadPoolExecutor.execute { unityAudioMediationListeners?.updateAudioAdsGameSideRuntime(gameSideRuntime) }
    }

    override fun showAudioAdToasterOnEnd(logoPosition: Int): Unit {
        threadPoolExecutor.execute { unityAudioMediationListeners?.showAudioAdToasterOnEnd(logoPosition) }
    }

    /**
     * Delay, reward value and placement name reach the feature listener unchanged and in this
     * order.
     */
    override fun showScreenTransitionAdBreakScreen(showCallDelay: Int,rewardVal: Int,gamePlacementName: String): Unit {
        threadPoolExecutor.execute { unityFeatureListeners?.showScreenTransitionAdBreakScreen(showCallDelay, rewardVal, gamePlacementName) }
    }

    override fun showAdOnInactivityToaster(toasterTime: Int,uiSwitch: Int): Unit {
        threadPoolExecutor.execute { unityFeatureListeners?.showAdOnInactivityToaster(toasterTime, uiSwitch) }
    }

    /**
     * All eight values are captured by the lambda and forwarded in their original order. The
     * revenue amount stays a String, and the mediation source stays an Int.
     */
    override fun onAdRevenuePaid(adName: String,adUnitId: String,networkName: String,networkPlacement: String,revenue: String,formatLabel: String,mediationSource: Int,gamePlacement: String): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onAdRevenuePaid(adName, adUnitId, networkName, networkPlacement, revenue, formatLabel, mediationSource, gamePlacement) }
    }

    /**
     * The reward value rides on the hide event, so Unity learns it only after this screen
     * transition ad closes.
     */
    override fun onScreenTransitionAdHidden(rewardVal: Int): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onScreenTransitionAdHidden(rewardVal) }
    }

    override fun onAdOnInactivityClicked(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onAdOnInactivityClicked() }
    }

    /**
     * The grant decision and the mystery box progress string arrive together with the hide event.
     */
    override fun onRewardedVideoAdHidden(grantApproved: Boolean,mysteryBoxProgress: String): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onRewardedVideoAdHidden(grantApproved, mysteryBoxProgress) }
    }

    override fun onAdOnInactivityDisplayFailed(error: String): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onAdOnInactivityDisplayFailed(error) }
    }

    override fun onInitialized(data: String): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onInitialized(data) }
    }

    override fun onAppOpenAdClicked(): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onAppOpenAdClicked() }
    }

    override fun onRewardedVideoAdDisplayFailed(error: String): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onRewardedVideoAdDisplayFailed(error) }
    }

    override fun onMidPuzzleAdDisplayFailed(error: String): Unit {
        threadPoolExecutor.execute { unityMediationListeners?.onMidPuzzleAdDisplayFailed(error) }
    }

    /**
     * Forwards the puzzle number to AdmonMediation. Any checks on the value happen there.
     */
    public fun setPuzzleNum(puzzleNum: Int): Unit {
        AdmonMediation.instance.setPuzzleNum(puzzleNum)
    }

    public fun setPuzzleClearThresholdStatus(value: Boolean): Unit {
        AdmonMediation.instance.setPuzzleClearThresholdStatus(value)
    }

    @JvmOverloads
    public fun showRewardedVideo(data: String = ""): Boolean {
        return AdmonMediation.instance.mediation.showRewardedVideo(data)
    }

    @JvmName("hideBanner")
    public fun hideBanner(): Boolean {
        return AdmonMediation.instance.mediation.hideBanner()
    }

    public fun showInterstitial(): Boolean {
        return AdmonMediation.instance.mediation.showInterstitial()
    }

    public fun showBanner(): Boolean {
        return AdmonMediation.instance.mediation.showBanner()
    }

    public fun grantConsent() {
        AdmonMediation.instance.mediation.grantConsent()
    }

    public fun revokeConsent() {
        AdmonMediation.instance.mediation.revokeConsent()
    }

    /**
     * Only marks the cancellation on the audio mediation. The Unity side is not notified from
     * here.
     */
    public fun setIsAudioAdCanceledByUser() {
        AdmonMediation.instance.audioMediation.setIsAudioAdCanceledByUser()
    }

    public fun showMediationDebugger() {
        AdmonMediation.instance.mediation.showMediationDebugger()
    }

    /**
     * Supplies every thread that threadPoolExecutor creates. Since the core size is three, it is
     * called at most three times while those threads stay alive.
     */
    public class SdkThreadFactory : ThreadFactory {

        override fun newThread(runnable: Runnable): Thread {
            // Every pool thread gets this same name, so thread dumps cannot tell them apart by
            // name.
            val newThread = Thread(runnable, "AppLovinSdk:Max-Unity-Plugin:shared")
            // Daemon threads do not keep the JVM alive when only relay work remains.
            newThread.isDaemon = true
            newThread.priority = Thread.NORM_PRIORITY
            // An exception thrown by a Unity listener ends that pool thread. The exception is
            // logged through Logger.e, and the default handler never sees it.
            newThread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e ->
                Logger.e("Util:", "UnityAdmonMediation: Caught unhandled exception $e")
            }
            return newThread
        }

    }

}
