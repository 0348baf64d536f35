/*
 * Picks the first "##"-separated runtime set the user is eligible for and stores that set's index,
 * minimum diff, extra refresh and reload intervals and a switch flag in read-only properties. The
 * properties start at -1, 0 or false and are written only by loadRuntimes, so callers read them
 * after that call. For example, "1_3:5_10:30@60:0" for an eligible payer yields runtimeId 0,
 * minDiff 5, refresh 30, reload 60 and switch true, which toString renders as "0:5:30:60:true".
 */
package `in`.mellavo.admon.feature.doubleBanners

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class DoubleBannersRuntime {
    var additionalReloadInterval = 0
        private set
    var additionalRefreshInterval = 0
        private set
    var runtimeId = -1
        private set
    var minDiff = -1
        private set
    var multipleBannersSwitch = false
        private set

    /**
     * Every colon-separated field must pass MediationUtil.isValidString; one bad field makes the
     * caller skip the whole set.
     */
    private fun areRuntimeStringsValid(data: List<String>): Boolean {
        return data.all { MediationUtil.isValidString(it) }
    }

    // Sets are separated by "##"; each set is variants:minDiffs:refresh@reload[:switch]
    fun loadRuntimes(runtimeString: String): Boolean {
        // Returns true only for the first set that is applied; sets after it are never read.
        if (!MediationUtil.isValidString(runtimeString)) return false
        try {
            for ((index, run) in runtimeString.split("##").withIndex()) {
                val data =
                    run.split(":")
                // Sets with fewer than three fields are skipped; the fourth field is optional.
                if (data.size < 3) continue
                if (!areRuntimeStringsValid(data)) continue
                // Variant ids are joined by "_"; non-numeric ids are dropped, and if none remain
                // the set is skipped without calling the eligibility check.
                val enabledVariantIds = data[0].split("_")
                        val enabledVariants =
                            enabledVariantIds.mapNotNull { it.toIntOrNull() }
                        val userEligible = enabledVariants.isNotEmpty() &&
                            FeatureUtil.isUserVariantEligible(
                        2,
                        enabledVariants
                    )
                if (!userEligible) {
                    Logger.d(
                        "Feature:",
                        "doubleBanners: user not eligible for set ${index + 1}"
                    )
                    continue
                }
                // The stored id is zero-based, while the not-eligible log above prints the
                // position one-based.
                runtimeId = index

                val minDiffs =
                    data[1].split("_")
                // The first entry applies when payerStatus is true and the second otherwise, so
                // "5_10" gives 5 to payers and 10 to others; a non-numeric entry gives -1.
                minDiff = minDiffs.map { it.toIntOrNull() }[if (AdmonMediation.instance.applicationData.payerStatus) 0 else 1]
                        ?: -1
                // "30@60" sets refresh to 30 and reload to 60; a non-numeric part becomes 0, and
                // fewer than two parts leaves both values as they were.
                val additionalInterval = data[2].split("@").map { it.toIntOrNull() }
                if (additionalInterval.isNotEmpty() && additionalInterval.size >= 2) {
                    additionalRefreshInterval = additionalInterval[0] ?: 0
                    additionalReloadInterval = additionalInterval[1] ?: 0
                }
                if (data.size >= 4) {
                    // True only when the fourth field is exactly "0"; any other value gives false,
                    // and without a fourth field the value is left unchanged.
                    multipleBannersSwitch = data[3].toIntOrNull() == 0
                }
                        Logger.d(
                            "Feature:",
                            "doubleBanners: runtime: minDiff: $minDiff"
                        )
                        Logger.d(
                            "Feature:",
                            "doubleBanners: runtime: additionalRefreshInterval: $additionalRefreshInterval"
                        )
                        Logger.d(
                            "Feature:",
                            "doubleBanners: runtime: additionalReloadInterval: $additionalReloadInterval"
                        )
                        Logger.d(
                            "Feature:",
                            "doubleBanners: runtime: multipleBannersSwitch: $multipleBannersSwitch"
                        )
                        return true
                    }
        } catch (e: Exception) {
            // Any exception while parsing is reported and gives false; fields already assigned in
            // that pass are not reset.
            BaseViewHelper.reportException(AdmonMediation.Companion, e)
            return false
        }
        // Reached when no set is both well formed and eligible.
        return false
    }

    override fun toString(): String {
        return "$runtimeId:$minDiff:$additionalRefreshInterval:$additionalReloadInterval:$multipleBannersSwitch"
    }
}
