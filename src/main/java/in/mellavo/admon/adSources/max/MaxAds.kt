/*
 * Wraps the AppLovin MAX SDK for the multi-mediation layer and routes calls both ways. Outward,
 * initialize starts the SDK through a lazily created MaxFunctionality. requestAdUnit,
 * isAdAvailable and showAd pick a per-format controller from the ad unit's mediationAdType, and
 * each returns false until MaxFunctionality reports the SDK initialized. Inward, the controllers
 * and MaxRevenueListener report loads, impressions, clicks, failures, rewards and revenue back
 * here, and each report is forwarded to the shared MultiMediationDecisionMaker. The sdkInitStarted
 * flag blocks a second initialize until MaxInitCallback clears it.
 */
package `in`.mellavo.admon.adSources.max

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.max.appOpen.MaxAppOpenController
import `in`.mellavo.admon.adSources.max.banner.MaxBannerController
import `in`.mellavo.admon.adSources.max.interstitial.MaxInterstitialController
import `in`.mellavo.admon.adSources.max.rewarded.MaxRewardedController
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger

class MaxAds(private val decisionMaker: MultiMediationDecisionMaker) {
    /**
     * Set before the SDK call in initialize, so repeated calls return true without starting the
     * SDK again. Only resetSdkInitStarted clears it, and MaxInitCallback calls that once the SDK
     * reports ready.
     */
    private var sdkInitStarted = false

    private var functionality: MaxFunctionality? = null
    private var interstitialController: MaxInterstitialController? = null
    private var rewardedController: MaxRewardedController? = null
    private var appOpenController: MaxAppOpenController? = null
    private var bannerController: MaxBannerController? = null

    /**
     * Starts empty and is replaced only by a non-null id from setUserId; initialize passes this
     * field to the SDK.
     */
    private var userId = ""

    /**
     * Created on first read, and the same instance is returned on every later read. The controller
     * getters below follow the same pattern, each passing this MaxAds so the controller can report
     * events back here.
     */
    val maxFunctionality: MaxFunctionality
        get() {
            if (functionality == null) {
                functionality = MaxFunctionality()
                return functionality as MaxFunctionality
            } else {
                return functionality as MaxFunctionality
            }
        }

    val maxInterstitialController: MaxInterstitialController
        get() {
            if (interstitialController == null) {
                interstitialController = MaxInterstitialController(this)
                return interstitialController as MaxInterstitialController
            } else {
                return interstitialController as MaxInterstitialController
            }
        }

     val maxAppOpenController: MaxAppOpenController
        get() {
            if (appOpenController == null) {
                appOpenController = MaxAppOpenController(this)
                return appOpenController as MaxAppOpenController
            } else {
                return appOpenController as MaxAppOpenController
            }
        }

    /**
     * Unlike the other controllers, the banner controller also receives the decision maker
     * directly.
     */
    val maxBannerController: MaxBannerController
        get() {
            if (bannerController == null) {
                bannerController = MaxBannerController(this, decisionMaker)
                return bannerController as MaxBannerController
            } else {
                return bannerController as MaxBannerController
            }
        }

    val maxRewardedController: MaxRewardedController
        get() {
            if (rewardedController == null) {
                rewardedController = MaxRewardedController(this)
                return rewardedController as MaxRewardedController
            } else {
                return rewardedController as MaxRewardedController
            }
        }

    /**
     * A null uid leaves the previous id in place rather than clearing it.
     */
    private fun setUserId(uid: String?) {
        if (uid != null) {
            userId = uid
        }
    }

    /**
     * Returns false without creating or touching the banner controller while the SDK is not
     * initialized; otherwise the controller's result is returned.
     */
    fun hideBanner(adUnitName: String): Boolean {
        if (!maxFunctionality.getInitializationStatus()) return false

        return maxBannerController.hideBannerAd(adUnitName)
    }

    /**
     * Stores the shown ad's network, placement and creative on the decision maker first, and only
     * then reports the display with its revenue.
     */
    fun onAdImpression(adUnitName: String, adData: AdData, revenue: Double) {
        Logger.d(
            "MultiMediation:",
            "maxAds: onAdImpression: $adUnitName, revenue: $revenue"
        )
        decisionMaker.updateAdInfo(
            adUnitName,
            adData.networkName,
            adData.networkPlacement,
            adData.creativeId,
            adData.creativeId,
            null
        )

        decisionMaker.onAdDisplayed(
            1,
            adUnitName,
            revenue
        )
    }

    /**
     * Hidden and clicked events are tagged with the MAX source constant, while the load, display,
     * failure and revenue callbacks pass the literal source 1.
     */
    fun onAdClosed(adUnitName: String) {
        Logger.d("MultiMediation:", "maxAds: onAdClosed: $adUnitName")
        decisionMaker.onAdHidden(MediationConstants.AD_MEDIATION_SOURCE_MAX, adUnitName)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        Logger.d("MultiMediation:", "maxAds: onAdDisplayFailed: $adUnitName")
        decisionMaker.onAdDisplayFailed(
            1,
            adUnitName,
            errorString
        )
    }

    /**
     * While automation is running, the SDK revenue is replaced by the CPM string that
     * AutomationData holds for this unit. For example, a stored "2.5" makes rev 2.5, while an
     * empty string or an unknown unit name keeps the SDK value.
     */
    fun onAdLoaded(adUnitName: String, adInfo: AdData, rev: Double) {
        // Kotlin parameters are read-only, so a local copy shadows the parameter to allow the
        // override below.
        var rev = rev
        if (AdmonMediation.getInstance().isAutomationRunning) {
            //SET REVENUE TO AUTOMATION RECEIVED VALUES
            val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
            if (adUnit != null) {
                val automationAdCpm =
                    AutomationData.getInstance().getAdUnitCpm(adUnit)
                if (automationAdCpm.length > 0) {
                    rev = automationAdCpm.toDouble()
                }
            }
        }

        Logger.d("MultiMediation:", "maxAds: onAdLoaded: $adUnitName, revenue:$rev")
        decisionMaker.updateAdInfo(
            adUnitName,
            adInfo.networkName,
            adInfo.networkPlacement,
            adInfo.creativeId,
            adInfo.creativeId,
            null
        )
        decisionMaker.onAdLoaded(
            1,
            adUnitName,
            rev
        )
    }

    /**
     * Forwards the revenue as received; the empty string after revenueData fills a decision-maker
     * argument that this source does not supply.
     */
    fun onRevenuePaid(
        adUnitName: String,
        revenue: Double,
        isRevenueNonEncrypted: Boolean,
        revenueData: String,
        adLabel: String,
        networkName: String,
        precision: MediationConstants.Companion.REVENUE_PRECISION
    ) {
        Logger.d(
            "MultiMediation:",
            "maxAds: onRevenuePaid: $adUnitName, revenue:$revenue isRevenueNonEncrypted: $isRevenueNonEncrypted"
        )
        decisionMaker.onRevenuePaid(
            1, adUnitName, revenue,
            isRevenueNonEncrypted, revenueData, "", adLabel, networkName, precision
        )
    }

    fun onAdFailedToLoad(adUnitName: String, errorString: String) {
        Logger.d("MultiMediation:", "maxAds: onAdLoadFailed: $adUnitName")
        decisionMaker.onAdLoadFailed(
            1,
            adUnitName,
            errorString
        )
    }

    fun onAdOpened(adUnitName: String) {
    }

    fun onAdClicked(adUnitName: String) {
        Logger.d("MultiMediation:", "maxAds: onAdClicked: $adUnitName")
        decisionMaker.onAdClicked(MediationConstants.AD_MEDIATION_SOURCE_MAX, adUnitName)
    }

    /**
     * Rewards are reported by unit name only, with no source or amount.
     */
    fun onUserEarnedReward(adUnitName: String) {
        Logger.d("MultiMediation:", "maxAds: onUserEarnedReward: $adUnitName")
        decisionMaker.onUserRewarded(adUnitName)
    }

    /**
     * A repeat call returns true while an earlier start is still flagged, without checking whether
     * that start succeeded. If an exception is thrown after the flag is set, it is logged and
     * false is returned, but the flag stays set, so later calls return true until
     * resetSdkInitStarted runs.
     */
    fun initialize(): Boolean {
        if (sdkInitStarted) return true

        try {
            sdkInitStarted = true
            val userId = MultiMediationDecisionMaker.getInstance().userId
            setUserId(userId)
            // Consent is true only when the decision maker's status is exactly true, so a null or
            // false status becomes false.
            val isUserConsent: Boolean = MultiMediationDecisionMaker.getInstance().consentStatus == true
            setUserConsentStatus(isUserConsent)

            // Stays null unless selective init is enabled and yields a non-empty list, so an empty
            // list is never passed to the SDK.
            var disabledNetworks: List<String>? = null
            val selectiveInit =
                AdmonMediation.getInstance().featureController.selectiveInit

            if (selectiveInit.isFeatureEnabled) {
                val disabledAdUnits = selectiveInit.getSessionAdUnitIds()
                if (!disabledAdUnits.isEmpty()) {
                    disabledNetworks = disabledAdUnits
                }
            }
            val callback = MaxInitCallback(decisionMaker)
            // Tracking is sent whether or not the feature is enabled, and before the SDK call.
            selectiveInit.sendTracking()
            // Passes this.userId, the field kept by setUserId, rather than the local value read
            // above, which may be null.
            return maxFunctionality.initializeMaxSdk(callback, this.userId, disabledNetworks)
        } catch (e: Exception) {
            Logger.e(
                "MultiMediation:",
                "Exception occurred",
                e
            )
        }
        return false
    }

    /**
     * Called from MaxInitCallback when the SDK finishes, which lets initialize run again.
     */
    fun resetSdkInitStarted() {
        sdkInitStarted = false
    }

    /**
     * Read from MaxFunctionality on every access rather than cached here.
     */
    val sdkInitStatus: Boolean
        get() = maxFunctionality.getInitializationStatus()

    fun setUserConsentStatus(consentStatus: Boolean) {
        maxFunctionality.setConsentStatus(consentStatus)
    }

    /**
     * Unknown ad types return false, as does any call made before the SDK is initialized.
     */
    fun requestAdUnit(adUnit: AdUnit): Boolean {
        if (!maxFunctionality.getInitializationStatus()) return false
        Logger.d(
            "MultiMediation:",
            "sending load call to adUnit " + adUnit.name + " going to do it"
        )
        val adType: Int = adUnit.mediationAdType

        // 1: interstitial, 2: banner, 3: rewarded, 4: app open
        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> maxInterstitialController.loadInterstitialAd(adUnit)
            MediationConstants.AD_TYPE_BANNER -> maxBannerController.loadBannerAd(adUnit)
            MediationConstants.AD_TYPE_REWARDED -> maxRewardedController.loadRewardedAd(adUnit)
            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpenController.loadAppOpenAd(adUnit)
            else -> false
        }
    }

    /**
     * Controllers are queried here by unit name only, while load and show take the whole AdUnit.
     */
    fun isAdAvailable(adUnit: AdUnit): Boolean {
        if (!maxFunctionality.getInitializationStatus()) return false
        val adType: Int = adUnit.mediationAdType

        return when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> maxInterstitialController.isAdAvailable(
                adUnit.name
            )

            MediationConstants.AD_TYPE_BANNER -> maxBannerController.isAdAvailable(
                adUnit.name
            )

            MediationConstants.AD_TYPE_REWARDED -> maxRewardedController.isAdAvailable(
                adUnit.name
            )

            MediationConstants.AD_TYPE_APP_OPEN -> maxAppOpenController.isAdAvailable(
                adUnit.name
            )

            else -> false
        }
    }

    /**
     * Uses the same type dispatch as requestAdUnit. Because controllers are created lazily, a show
     * for a type that was never loaded gets a fresh controller.
     */
    fun showAd(adUnit: AdUnit): Boolean {
        if (!maxFunctionality.getInitializationStatus()) return false
        val adType: Int = adUnit.mediationAdType

        when (adType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> return maxInterstitialController.showAd(
                adUnit
            )

            MediationConstants.AD_TYPE_BANNER -> return maxBannerController.showAd(
                adUnit
            )

            MediationConstants.AD_TYPE_REWARDED -> return maxRewardedController.showAd(
                adUnit
            )

            MediationConstants.AD_TYPE_APP_OPEN -> return maxAppOpenController.showAd(
                adUnit
            )

            else -> return false
        }
    }

    /**
     * Does nothing before initialization.
     */
    fun showMediationDebugger() {
        if (!maxFunctionality.getInitializationStatus()) return
        maxFunctionality.showMediationDebugger()
    }
}
