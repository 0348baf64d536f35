/*
 * Gathers the Max mediation feature controllers behind FeatureControllerInterface and reports
 * their eligibility flags and feature objects to callers. initialize first restores banner state
 * from one JSON string in primitive settings. It then starts DTBuild and EarlyCohort only if the
 * config enables them, then the banner and interstitial controllers, and the app-open controller
 * last and only when app-open mediation is enabled. Pause and resume go to the banner and app-open
 * controllers, and a pause also saves state. Impression revenue is routed by ad type, and saveData
 * writes the banner state back to the same key in a background launch.
 */
package `in`.mellavo.admon.mediation.max.feature

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.feature.doubleBanners.DoubleBanners
import `in`.mellavo.admon.mediation.max.feature.appOpen.MaxAppOpenFeatureController
import `in`.mellavo.admon.mediation.max.feature.appOpen.surfacing.SurfacingAppOpen
import `in`.mellavo.admon.mediation.max.feature.banner.MaxBannerFeatureController
import `in`.mellavo.admon.mediation.max.feature.banner.confirmedClick.ConfirmedClickController
import `in`.mellavo.admon.mediation.max.feature.banner.multipleBanners.MultipleBanner
import `in`.mellavo.admon.mediation.max.feature.banner.priceCeilingBanner.PriceCeilingBanner
import `in`.mellavo.admon.mediation.max.feature.dtBuild.DTBuild
import `in`.mellavo.admon.mediation.max.feature.earlyCohort.EarlyCohort
import `in`.mellavo.admon.mediation.max.feature.interstitial.MaxInterstitialFeatureController
import `in`.mellavo.admon.mediation.max.feature.interstitial.itCachingV3.ITCachingV3
import `in`.mellavo.admon.mediation.max.feature.screenTransitionAds.MediationStaHandler
import `in`.mellavo.admon.model.FeatureControllerInterface
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

/**
 * The five feature controllers are created with this object, so their state lasts as long as this
 * instance, and the getters below hand out those same instances.
 */
class MaxFeatureController : FeatureControllerInterface {

    private val dtBuild = DTBuild()
    private val earlyCohort = EarlyCohort()
    private val maxBannerFeatureController = MaxBannerFeatureController()
    private val maxInterstitialFeatureController = MaxInterstitialFeatureController()
    private val maxAppOpenFeatureController = MaxAppOpenFeatureController()

    val mediationStaHandler = MediationStaHandler()

    /**
     * Makes overlapping saveData launches write the settings key one at a time; the JSON for each
     * launch is built outside the lock.
     */
    private val saveDataLock = Mutex()

    /**
     * Only the banner controller receives the restored object. When the key has never been
     * written, the let block is skipped and the banner controller keeps its defaults.
     */
    private fun loadData() {

        val primitiveSettings = DataBaseHelper.getInstance().primitiveSettings

        primitiveSettings.getStringOrNull("ADMON_FEATURES_DATA_STORE")?.let {
            val dataMap = Json.parseToJsonElement(it).jsonObject

            maxBannerFeatureController.loadData(dataMap)
        }
    }

    override fun appPause() {
        maxBannerFeatureController.appPause()
        maxAppOpenFeatureController.appPause()

        // saveData launches its work and returns at once, so appPause does not wait for the write
        // to finish.
        saveData()
    }

    override fun appResume() {
        maxBannerFeatureController.appResume()
        maxAppOpenFeatureController.appResume()
    }

    /**
     * Returns true only when variant is 0, buildNum is positive, and buildNum is greater than the
     * app's build number. For example, variant 0 with buildNum 120 and app build 118 gives true.
     * App build 120 gives false, and buildNum 0 gives false before the app is queried.
     */
    override fun getBaseDefaultEligibility(variant: Int, buildNum: Int): Boolean {
        return if (variant != 0 || buildNum <= 0) {
            false
        } else {
            val buildNumConfig = buildNum
            val buildNumApp = AdmonMediation.getInstance().applicationData.buildNumber
            buildNumConfig > buildNumApp
        }
    }

    fun getConfirmedClick(): ConfirmedClickController {
        return maxBannerFeatureController.confirmedClick
    }

    override fun getDTBuildBannerEligibility(variant: Int) =
        dtBuild.getBannerEligibility(variant)

    override fun getDTBuildInterstitialEligibility(variant: Int) =
        dtBuild.getInterstitialEligibility(variant)

    override fun getDTBuildVideoEligibility(variant: Int) =
        dtBuild.getVideoEligibility(variant)

    fun getDoubleBanners(): DoubleBanners {
        return maxBannerFeatureController.doubleBanners
    }

    override fun getDoubleBannersEligibility() =
        maxBannerFeatureController.doubleBanners.getIsFeatureEnabled()

    override fun getEarlyCohortBannerEligibility(variant: Int) =
        earlyCohort.getBannerEligibility(variant)

    override fun getEarlyCohortInterstitialEligibility(variant: Int) =
        earlyCohort.getInterstitialEligibility(variant)

    override fun getEarlyCohortVideoEligibility(variant: Int) =
        earlyCohort.getVideoEligibility(variant)

    override fun getITCachingV3Eligibility(): Boolean {
        return maxInterstitialFeatureController.itCachingV3.isFeatureEnabled
    }

    override fun getITCachingV3MaxAdUnitCount(): Int {
        return maxInterstitialFeatureController.itCachingV3.maxInterstitialAdUnits
    }

    fun getItCachingV3(): ITCachingV3 {
        return maxInterstitialFeatureController.itCachingV3
    }

    fun getMultipleBanner(): MultipleBanner {
        return maxBannerFeatureController.multipleBanner
    }

    override fun getMultipleBannerEligibility(): Boolean {
        return maxBannerFeatureController.multipleBanner.isFeatureEnabled
    }

    override fun getMultipleBannerMaxAdUnitCount(): Int {
        return maxBannerFeatureController.multipleBanner.getMaxBannerAdUnits()
    }

    fun getPriceCeilingBanner(): PriceCeilingBanner {
        return maxBannerFeatureController.priceCeilingBanner
    }

    override fun getPriceCeilingBannerEligibility(): Boolean {
        return maxBannerFeatureController.priceCeilingBanner.isFeatureEnabled()
    }

    fun getSurfacingAppOpen(): SurfacingAppOpen {
        return maxAppOpenFeatureController.getSurfacingAppOpen()
    }

    override suspend fun initialize() {
        Logger.d("Mediation: Max: Feature:", "MaxFeatureController: initialize")

        // Loading comes before the controllers initialize, so the banner controller already holds
        // its restored data when maxBannerFeatureController.initialize runs.
        loadData()

        // Init Build
        if (AdmonMediation.getInstance().admonConfig.featureDTBuildEnabled()) {
            dtBuild.initialize()
        }

        // EarlyCohort
        if (AdmonMediation.getInstance().admonConfig.featureEarlyCohortEnabled()) {
            earlyCohort.initialize()
        }

        maxBannerFeatureController.initialize()

        maxInterstitialFeatureController.initialize()

        // This return skips only the app-open initialize. appPause, appResume and onPuzzleClear
        // still call maxAppOpenFeatureController whatever this flag is.
        if (!AdmonMediation.getInstance().admonConfig.mediationAppOpenEnabled()) return

        maxAppOpenFeatureController.initialize()
    }

    fun onImpressionReceived(mediationAdType: Int, revenue: Double) {
        when (mediationAdType) {
            MediationConstants.AD_TYPE_INTERSTITIAL -> maxInterstitialFeatureController.onInterstitialImpressionReceived(
                revenue
            )

            // Banner revenue is scaled by 1000 before it is passed on, while interstitial revenue
            // is passed unchanged. For example, 0.002 reaches the banner controller as 2.0.
            MediationConstants.AD_TYPE_BANNER -> maxBannerFeatureController.onBannerImpressionReceived(revenue * 1000)

            MediationConstants.AD_TYPE_REWARDED -> {
                // Nothing to do.
            }

            MediationConstants.AD_TYPE_APP_OPEN -> {
                // Nothing to do.
            }

            else -> {
                // An ad type not listed above is only logged, and no controller is called.
                Logger.e(
                    "Feature:",
                    "MaxFeatureController: Placement Type not matched any case in onImpressionReceived."
                )
            }
        }
    }

    fun onPuzzleClear() {
        maxAppOpenFeatureController.onPuzzleClear()
    }

    fun saveData() {
        // The try block catches Exceptions itself, and the second lambda passed to launchDefault
        // also logs any error it is given, so either path ends in a log line rather than a crash
        // here.
        ExecutorUtil.launchDefault({
            try {
                val primitiveSettings = DataBaseHelper.getInstance().primitiveSettings

                var hashMap: MutableMap<String, String> = mutableMapOf()
                // The banner controller receives an empty map and returns the entries to save.
                // That result is copied into a mutable map, so only banner data is saved.
                hashMap = maxBannerFeatureController.saveData(hashMap).toMutableMap()

                val jsonObj = buildJsonObject {
                    for (i in hashMap.entries) {
                        // Each value is stored as a JSON string primitive, which makes the saved
                        // object a flat string-to-string map. loadData later parses that map and
                        // passes it back to the banner controller.
                        put(i.key, JsonPrimitive(i.value))
                    }
                }

                val dataString = jsonObj.toString()

                // Only the putString call runs under the lock, so two launches can build their
                // JSON at the same time. The write that takes the lock last decides what stays
                // stored.
                saveDataLock.withLock {
                    primitiveSettings.putString(
                        "ADMON_FEATURES_DATA_STORE",
                        dataString
                    )
                }

            } catch (e: Exception) {
                Logger.e("Feature:", "Exception while saving the data", e)
            }
        }, { e ->
            Logger.e("Feature:", "Exception while saving the data", e)
        })
    }
}
