/*
 * Contract for the component that answers feature eligibility checks, some keyed by a variant or
 * build number. It also gives the maximum ad unit counts for the multiple banner and caching
 * features and takes app pause and resume hooks.
 */
package `in`.mellavo.admon.model

interface FeatureControllerInterface {
    fun getBaseDefaultEligibility(variant: Int, buildNum: Int): Boolean

    fun getMultipleBannerEligibility(): Boolean
    fun getMultipleBannerMaxAdUnitCount(): Int

    fun getDoubleBannersEligibility(): Boolean

    fun getITCachingV3Eligibility(): Boolean
    fun getITCachingV3MaxAdUnitCount(): Int

    fun getPriceCeilingBannerEligibility(): Boolean

    fun getEarlyCohortBannerEligibility(variant: Int): Boolean

    fun getEarlyCohortInterstitialEligibility(variant: Int): Boolean

    fun getEarlyCohortVideoEligibility(variant: Int): Boolean

    fun getDTBuildBannerEligibility(variant: Int): Boolean

    fun getDTBuildInterstitialEligibility(variant: Int): Boolean

    fun getDTBuildVideoEligibility(variant: Int): Boolean

    fun appResume()

    fun appPause()

    /**
     * A suspend function, so it must be called from a coroutine or another suspend function.
     */
    suspend fun initialize()
}
