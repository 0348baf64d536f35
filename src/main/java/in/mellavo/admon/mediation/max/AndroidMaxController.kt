/*
 * Translates AppLovin MAX SDK callbacks into MaxAdInfo and MaxErrorInfo values and forwards each
 * one to the maxController reached through AdmonMediation's singleMediationDecisionMaker. The
 * class implements six MAX listener interfaces, so one object (the companion instance or a
 * subclass) can receive banner, full-screen, rewarded, revenue, review and request events.
 * initialize sets logging and the creative debugger from the cached test mode, starts the SDK and
 * reports completion through onInitialized. Consent, do-not-sell and user-identifier helpers read
 * and write AppLovin privacy and SDK settings against the activity stored in
 * AdmonMediationSettings.
 */
package `in`.mellavo.admon.mediation.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRequestListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdReviewListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.Locale

/**
 * Open so a subclass can override single callbacks, as AndroidMaxFlutterController does for load
 * failures and request starts.
 */
open class AndroidMaxController : MaxAdViewAdListener, MaxAdListener, MaxRewardedAdListener, MaxAdRevenueListener, MaxAdReviewListener, MaxAdRequestListener {

    /**
     * Read once when an instance is constructed, so every initialize call on that instance uses
     * the same key.
     */
    private val maxKey: String = GameSpecificUtil.maxAppKey()

    // Default instance of this controller
    companion object : AndroidMaxController()

    /**
     * If reading waterfall data throws, the exception is logged and fields not yet filled keep
     * their defaults (empty strings, -1 times), so a MaxAdInfo is still returned, possibly with a
     * partial summary.
     */
    fun createMaxAdInfo(maxAd: MaxAd): MaxAdInfo {
        var placement = maxAd.placement ?: ""
        // With no placement from the SDK, fall back to the name of the ad unit the mediation layer
        // maps this ad unit id to, or empty if none is found.
        if (placement.isEmpty()) {
            placement = AdmonMediation.instance.mediation.getAdUnitForAdUnitId(maxAd.adUnitId)?.name ?: ""
        }
        // A trailing _FL is turned into a flag and stripped, so "menu_FL" yields placement "menu"
        // with fl true.
        val fl = placement.endsWith("_FL")
        if (fl) {
            placement = placement.removeSuffix("_FL")
        }
        var waterFallName = ""
        var waterFallTestName = ""
        var waterfallSummary = ""
        // -1 marks an unknown time; formatted below it becomes "-0.00100".
        var waterFallTotalTime: Long = -1
        var adWinnerTime: Long = -1
        var e: Exception? = null
        try {
            waterFallName = maxAd.waterfall?.name ?: ""
            waterFallTestName = maxAd.waterfall?.testName ?: ""
            if (maxAd.waterfall?.networkResponses != null) {

                for (networkResponse in maxAd.waterfall!!.networkResponses) {
                    // Each response appends name@placement_id@seconds@loadStateOrdinal#, e.g. 250
                    // ms gives "0.25000"; a missing placement_id credential is written as "null".
                    waterfallSummary += networkResponse.mediatedNetwork.name + "@" + networkResponse.credentials["placement_id"] + "@" + String.format(Locale.US, "%.5f", networkResponse.latencyMillis / 1000.0) + "@" + networkResponse.adLoadState.ordinal + "#"
                    if (networkResponse.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                        // When several responses are loaded, the last one in the list sets the
                        // winner time.
                        adWinnerTime = networkResponse.latencyMillis
                    }
                }

                // Only set when network responses exist; otherwise the total stays -1 even if the
                // waterfall has a latency.
                waterFallTotalTime = maxAd.waterfall?.latencyMillis ?: -1
            }
        } catch (exception: Exception) {
            e = exception
        }

        e?.let {
            Logger.e("Mediation: Max:", "Exception in createMaxAdInfo", it)
        }

        // Milliseconds become seconds with five decimals in the US locale, so the decimal
        // separator is always a point.
        return MaxAdInfo(
            maxAd.format.label,
            maxAd.adUnitId,
            maxAd.networkName,
            maxAd.networkPlacement ?: "",
            placement,
            waterFallName,
            waterFallTestName,
            String.format(Locale.US, "%.5f", waterFallTotalTime / 1000.0),
            String.format(Locale.US, "%.5f", adWinnerTime / 1000.0),
            waterfallSummary,
            maxAd.getAdValue("encrypted_cpm"),
            maxAd.adReviewCreativeId,
            maxAd.revenue,
            fl,
            maxAd.size.width.toDouble(),
            maxAd.size.height.toDouble()
        )
    }

    /**
     * Built in three guarded stages: a failure reading the message or the waterfall names returns
     * early with what was read so far, while a failure in the latency and summary stage is only
     * logged and construction continues.
     */
    fun createMaxErrorInfo(error: MaxError): MaxErrorInfo {
        var maxErrorInfo: MaxErrorInfo? = null
        var message = ""
        var waterFallName = ""
        var waterFallTestName = ""
        var waterfallSummary = ""
        var waterFallTotalTime: Long = -1

        try {
            message = error.message
        } catch (exception: Exception) {
            Logger.e("Mediation: Max:", "Exception in createMaxErrorInfo", exception)
            maxErrorInfo = MaxErrorInfo(
                message,
                waterFallName,
                waterFallTestName,
                String.format(Locale.US, "%.5f", waterFallTotalTime / 1000.0),
                waterfallSummary
            )
            return maxErrorInfo
        }

        try {
            waterFallName = error.waterfall?.name ?: ""
            waterFallTestName = error.waterfall?.testName ?: ""
        } catch (exception: Exception) {
            Logger.e("Mediation: Max:", "Exception in createMaxErrorInfo", exception)
            maxErrorInfo = MaxErrorInfo(
                message,
                waterFallName,
                waterFallTestName,
                String.format(Locale.US, "%.5f", waterFallTotalTime / 1000.0),
                waterfallSummary
            )
            return maxErrorInfo
        }

        try {
            // Unlike createMaxAdInfo, total latency is read whenever a waterfall exists, before
            // the response list is checked.
            waterFallTotalTime = error.waterfall?.latencyMillis ?: -1

            if (error.waterfall?.networkResponses != null) {
                for (networkResponse in error.waterfall!!.networkResponses) {
                    // Same summary format as createMaxAdInfo, but no winner time is tracked for
                    // failures.
                    waterfallSummary += networkResponse.mediatedNetwork.name + "@" + networkResponse.credentials["placement_id"] + "@" + String.format(Locale.US, "%.5f", networkResponse.latencyMillis / 1000.0) + "@" + networkResponse.adLoadState.ordinal + "#"
                }
            }
        } catch (exception: Exception) {
            Logger.e("Mediation: Max:", "Exception in createMaxErrorInfo", exception)
        }

        maxErrorInfo = MaxErrorInfo(
            message,
            waterFallName,
            waterFallTestName,
            String.format(Locale.US, "%.5f", waterFallTotalTime / 1000.0),
            waterfallSummary
        )

        return maxErrorInfo
    }

    /**
     * Consent and do-not-sell are always written as a pair; revokeConsent writes the opposite
     * pair.
     */
    fun grantConsent() {
        AppLovinPrivacySettings.setHasUserConsent(true, AdmonMediationSettings.instance.activity)
        AppLovinPrivacySettings.setDoNotSell(false, AdmonMediationSettings.instance.activity)
    }

    fun hasUserConsent(): Boolean {
        return AppLovinPrivacySettings.hasUserConsent(AdmonMediationSettings.instance.activity)
    }

    /**
     * A non-empty list adds those ad unit ids to the initialization configuration; null or empty
     * leaves setAdUnitIds out.
     */
    fun initialize(sessionAdUnitIds: List<String>?) {
        AppLovinSdk.getInstance(AdmonMediationSettings.instance.activity!!).settings.setVerboseLogging(AdmonMediation.instance.applicationData.cachedTestMode)
        AppLovinSdk.getInstance(AdmonMediationSettings.instance.activity!!).settings.isCreativeDebuggerEnabled = AdmonMediation.instance.applicationData.cachedTestMode

        var appSdkConfig: AppLovinSdkInitializationConfiguration
        if (sessionAdUnitIds != null && sessionAdUnitIds.isNotEmpty()) {
            appSdkConfig = AppLovinSdkInitializationConfiguration.builder(maxKey, AdmonMediationSettings.instance.activity!!)
                .setMediationProvider("max")
                .setAdUnitIds(sessionAdUnitIds).build()
        } else {
            appSdkConfig = AppLovinSdkInitializationConfiguration.builder(maxKey, AdmonMediationSettings.instance.activity!!)
                .setMediationProvider("max").build()
        }

        // onInitialized is forwarded only from this completion callback, after the SDK finishes
        // initializing.
        AppLovinSdk.getInstance(AdmonMediationSettings.instance.activity!!).initialize(appSdkConfig) {
            AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onInitialized()
        }
    }

    fun isDoNotSell(): Boolean {
        return AppLovinPrivacySettings.isDoNotSell(AdmonMediationSettings.instance.activity)
    }

    /**
     * Every listener callback converts the SDK object on each event and forwards it to the
     * maxController method of the same name.
     */
    override fun onAdClicked(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdClicked(createMaxAdInfo(maxAd))
    }

    override fun onAdCollapsed(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdCollapsed(createMaxAdInfo(maxAd))
    }

    override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        // Display failures pass only the error message, not a MaxErrorInfo.
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdDisplayFailed(createMaxAdInfo(maxAd), error.message)
    }

    override fun onAdDisplayed(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdDisplayed(createMaxAdInfo(maxAd))
    }

    override fun onAdExpanded(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdExpanded(createMaxAdInfo(maxAd))
    }

    override fun onAdHidden(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdHidden(createMaxAdInfo(maxAd))
    }

    /**
     * This callback receives an ad unit id rather than a MaxAd, so only the id and the converted
     * error are forwarded.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdLoadFailed(adUnitId, createMaxErrorInfo(error))
    }

    override fun onAdLoaded(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdLoaded(createMaxAdInfo(maxAd))
    }

    override fun onAdRequestStarted(adUnitId: String) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdRequestStarted(adUnitId)
    }

    override fun onAdRevenuePaid(maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onAdRevenuePaid(createMaxAdInfo(maxAd))
    }

    override fun onCreativeIdGenerated(creativeId: String, maxAd: MaxAd) {
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onCreativeIdGenerated(creativeId, createMaxAdInfo(maxAd))
    }

    override fun onUserRewarded(maxAd: MaxAd, reward: MaxReward) {
        // The MaxReward itself is not forwarded; only the ad info reaches onUserRewarded.
        AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.onUserRewarded(createMaxAdInfo(maxAd))
    }

    fun revokeConsent() {
        AppLovinPrivacySettings.setHasUserConsent(false, AdmonMediationSettings.instance.activity)
        AppLovinPrivacySettings.setDoNotSell(true, AdmonMediationSettings.instance.activity)
    }

    fun showMediationDebugger() {
        AppLovinSdk.getInstance(AdmonMediationSettings.instance.activity).showMediationDebugger()
    }

    /**
     * The identifier is set only when the current one fails MediationUtil.isValidString, so a
     * valid existing identifier is never replaced by a later syncId.
     */
    fun updateUserIdentifier(syncId: String) {
        val userIdentifier = AppLovinSdk.getInstance(AdmonMediationSettings.instance.activity).settings.userIdentifier
        if (!MediationUtil.isValidString(userIdentifier)) {
            AppLovinSdk.getInstance(AdmonMediationSettings.instance.activity).settings.setUserIdentifier(syncId)
        }
    }
}
