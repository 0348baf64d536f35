/*
 * Decides whether banner caching is on for the current user and hands out its parsed settings.
 * loadBannerCaching joins three remote config values with '#' and passes them, with the user's
 * variant, to BannerCachingRuntimes to parse. It then sets the price-ceiling flag and runs the
 * payer or non-payer day check. bannerCachingEnabled becomes true only when both parsing and that
 * check pass. The getters read straight from the shared runtimes object, so they return whatever
 * it holds when they are called.
 */
package `in`.mellavo.admon.multiMediation.placementController.bannerController

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger

class BannerCaching() {
    var bannerCachingEnabled: Boolean = false
    var isPcbEligible: Boolean = false
    val bannerCachingRuntimes = BannerCachingRuntimes()

    private fun checkEligibility(): Boolean {
        val isPayer = PrebidUtils.isPayer(AdmonMediation)
        val calendarDay = PrebidUtils.calendarDay(AdmonMediation)
        // A min diff of -1 turns the feature off for that user group, whatever the calendar day
        // is.
        if (isPayer && bannerCachingRuntimes.payerMinDiff == -1 || !isPayer && bannerCachingRuntimes.nonPayerMinDiff == -1) return false

        // The calendar day must be at least the group's min diff; for example, a non-payer with
        // nonPayerMinDiff 3 fails on day 2 and passes on day 3.
        return !(isPayer && calendarDay < bannerCachingRuntimes.payerMinDiff) &&
                !(!isPayer && calendarDay < bannerCachingRuntimes.nonPayerMinDiff)
    }


    /**
     * The calendar day is read from applicationData rather than PrebidUtils.calendarDay; if
     * anything throws, isPcbEligible keeps its previous value.
     */
    private fun checkPCBEligibility() {
        try {
            // here isPcbEligible will be calendar day >= pcbMinDiff
            val userCalendarDay = AdmonMediation.instance.applicationData.calendarDay
            val pcbMinDiff = bannerCachingRuntimes.bannerPriceCeiling.minDiff
            Logger.d("MultiMediation:", "bannerCaching: checkPCBEligibility: userCalendarDay: $userCalendarDay, pcbMinDiff: $pcbMinDiff")
            // With the default minDiff of 2 and no runtime override, a user on day 1 is not
            // eligible and a user on day 2 is.
            isPcbEligible = pcbMinDiff <= userCalendarDay
            Logger.d("MultiMediation:", "bannerCaching: checkPCBEligibility: isEligible: $isPcbEligible")
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "bannerCaching: checkPCBEligibility: error checking eligibility", e)
        }
    }


    fun getAdUnitInitDelays(): MutableList<Int> {
        return bannerCachingRuntimes.adUnitInitDelays
    }
    fun getAdUnitsToInit(): MutableList<String> {
        return bannerCachingRuntimes.adUnitsToInit
    }

    fun getEarliestLoadedShowFlag(): Boolean {
        return bannerCachingRuntimes.showEarliestLoadedFlag
    }
    fun getTimeToInitialize(): Int {
        return bannerCachingRuntimes.timeToInitialize
    }

    /**
     * A network override for the unit's loaded network wins; otherwise the unit's position in
     * adUnitsToInit indexes the parallel interval lists. For example, units [a, b] with refresh
     * ["30","45"] and reload ["60","90"] give b (45, 90). (-1, -1) means no configuration applies,
     * and an interval that is not a number is logged and also yields (-1, -1).
     */
    fun getRefreshReloadForAdUnit(adUnit: AdUnit): Pair<Int, Int> {
        try {
            //check in networks to consider for any network included
            if (bannerCachingRuntimes.networksToConsider.containsKey(adUnit.loadedNetwork)) {
                val networkRefreshReload = bannerCachingRuntimes.networksToConsider[adUnit.loadedNetwork]
                // A network entry whose refresh is -1 is ignored, so lookup falls through to the
                // per-unit lists.
                if (networkRefreshReload != null && networkRefreshReload.first != -1) {
                    return networkRefreshReload
                }
            }
            val index = bannerCachingRuntimes.adUnitsToInit.indexOf(adUnit.name)
            if (index == -1) {
                return Pair(-1, -1)
            }
            if (bannerCachingRuntimes.refreshInterval.size > index && bannerCachingRuntimes.reloadInterval.size > index) {
                return Pair(bannerCachingRuntimes.refreshInterval[index].toInt(), bannerCachingRuntimes.reloadInterval[index].toInt())
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "exception in banner caching", e)
        }
        return Pair(-1, -1)
    }


    /**
     * checkPCBEligibility runs before the day check, so isPcbEligible is set even for users who
     * are not eligible for caching; this method only ever sets bannerCachingEnabled to true.
     */
    fun loadBannerCaching(bannerVariant: Int): Boolean {
        Logger.d("MultiMediation:","bannerCaching: loading runtimes")
        // Each config key may hold several '#'-separated sets; an empty key only adds an empty
        // segment, which the parser skips.
        return if(bannerCachingRuntimes.loadRuntimes(
                PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_banner_set1") +
                        "#" + PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_banner_set2") +
                        "#" + PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_banner_set3") , bannerVariant)) {
            Logger.d("Mediation:","bannerCaching: runtime loading success, checking eligibility")
            checkPCBEligibility()
            if (checkEligibility()) {
                Logger.d("Mediation:","bannerCaching: userEligible, marking feature on,")
                bannerCachingEnabled = true
                return true
            }else {
                Logger.d("Mediation:","bannerCaching:user not eligible")
                false
            }
        } else {
            false
        }
    }
}
