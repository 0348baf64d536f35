package `in`.mellavo.admon.util

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.multiMediation.abInfra.AbInfra

internal object FeatureUtil {

    /**
     * Checks if a feature should be enabled based on the calendar day diff and payer status.
     */
    fun checkCalendarDay(
        runtimeMinDiff: List<Int>
    ): EligibilityCheckResult {
        // Used only to build the diagnostic extra, e.g. day 5 with [3, 7] gives "5_[3, 7]".
        val day = MediationUtil.calendarDay()
        if (!isPayerEligibleDiffEligible(runtimeMinDiff)) {
            return EligibilityCheckResult(
                passed = false,
                reason = "calendar_day",
                reasonValue = "${day}_$runtimeMinDiff"
            )
        }

        return EligibilityCheckResult(passed = true)
    }

    fun getCohortBucketIndex(
        cohortBuckets: List<Int>
    ): Int {
        val day = MediationUtil.calendarDay()
        // Scans from the end so the highest matching threshold wins. With buckets [0, 3, 7], day 5
        // gives 1 and day 10 gives 2. A day below every threshold, or an empty list, gives 0, the
        // same as the first bucket.
        for (i in cohortBuckets.indices.reversed()) {
            if (day >= cohortBuckets[i]) return i
        }
        return 0
    }

    /**
     * Checks if the user is eligible based on their payer status and the provided payer eligibility diff.
     * * This function assumes the `payerEligibleDiff` list is ordered:
     * [paid_diff, non_paid_diff]
     * or as per the logic (if isPaid) -> use 0th index, else -> use 1st index.
     * * @param payerEligibleDiff A list of two integers representing the required calendar day difference
     * for paid users (index 0) and non-paid users (index 1).
     * @return `true` if the current calendar day difference meets or exceeds the threshold for the user's payer status.
     */
    fun isPayerEligibleDiffEligible(payerEligibleDiff: List<Int>): Boolean {
        if (!MediationUtil.isValidList(payerEligibleDiff) || payerEligibleDiff.size < 2) return false

        val isPaid = AdmonMediation.isPayer()
        val payerIndex = if (isPaid) 0 else 1
        // A negative threshold switches the feature off for that payer group whatever the day.
        if (payerEligibleDiff[payerIndex] >= 0) return isUserCalendarDayEligible(payerEligibleDiff[payerIndex])
        return false
    }

    /**
     * Checks if the current calendar day difference meets the user's eligibility requirements.
     * * @param diff The required minimum difference in calendar days.
     * @return `true` if the user's current calendar day difference is greater than or equal to the required `diff`.
     */
    fun isUserCalendarDayEligible(diff: Int): Boolean {
        val calendarDay = MediationUtil.calendarDay()
        return calendarDay >= diff
    }

    /**
     * Checks if the user is eligible based on their payer status and the provided payer eligibility flag.
     * * This function assumes the `payerFlag` list is ordered:
     * [paid_flag, non_paid_flag]
     * * @param payerFlag A list of two integers (flags, presumably 0 or 1) representing
     * eligibility for paid users (index 0) and non-paid users (index 1).
     * @return `true` if the corresponding flag for the user's payer status is set to 1.
     */
    fun isUserPayerFlagEligible(payerFlag: List<Int>): Boolean {
        if (!MediationUtil.isValidList(payerFlag) || payerFlag.size < 2) return false

        val isPaid = AdmonMediation.isPayer()
        // Only the value 1 enables; any other value counts as off.
        if (isPaid) return payerFlag[0] == 1
        else if (payerFlag[1] == 1) return true
        return false
    }


    fun isUserPuzzleNumEligible(minEligiblePuzzle: Int): Boolean {
        val puzzle = AdmonMediation.instance.applicationData.puzzle
        return puzzle >= minEligiblePuzzle
    }

    fun isUserVariantEligible(mediationAdType: Int, eligibleVariants: List<Int>): Boolean {
        // 1: interstitial, 2: banner, 3: rewarded, 4: app open
        val userVariant = when (mediationAdType) {
            // Each branch reads AbInfra's variant when multi mediation is on, otherwise the
            // user config's (mediation data). Type 3 maps to videoVariant. App open has no config variant and
            // uses -1, and unknown types use 0. Those users match only if the list holds -1 or 0.
            MediationConstants.AD_TYPE_INTERSTITIAL -> if (AdmonMediation.instance.mediation.isMultiMediationEnabled) AbInfra.instance.interstitialVariant else AdmonMediation.instance.mediation.mediationData.getUserConfig().interstitialVariant
            MediationConstants.AD_TYPE_BANNER -> if (AdmonMediation.instance.mediation.isMultiMediationEnabled) AbInfra.instance.bannerVariant else AdmonMediation.instance.mediation.mediationData.getUserConfig().bannerVariant
            MediationConstants.AD_TYPE_REWARDED -> if (AdmonMediation.instance.mediation.isMultiMediationEnabled) AbInfra.instance.rewardedVariant else AdmonMediation.instance.mediation.mediationData.getUserConfig().videoVariant
            MediationConstants.AD_TYPE_APP_OPEN -> if (AdmonMediation.instance.mediation.isMultiMediationEnabled) AbInfra.instance.appOpenVariant else -1
            else -> 0
        }
        return eligibleVariants.contains(userVariant)
    }



    fun parseAndValidateIntList(
        data: String,
        minValue: Int,
        requireStrictlyAscending: Boolean,
        logPrefix: String
    ): List<Int>? {
        // Any bad part rejects the whole string rather than being skipped. An empty string or an
        // empty part, as in "1__2", fails toInt and gives null.
        val parts = data.split("_")
        val result = mutableListOf<Int>()

        for (part in parts) {
            val intVal = try {
                part.trim().toInt()
            } catch (e: NumberFormatException) {
                Logger.d("Mediation: Max: Feature:", "FeatureUtil: $logPrefix: invalid format: $part")
                return null
            }

            if (intVal < minValue) {
                Logger.d("Mediation: Max: Feature:", "FeatureUtil: $logPrefix: invalid value (< $minValue): $intVal")
                return null
            }

            result.add(intVal)
        }

        if (requireStrictlyAscending) {
            val sorted = result.sorted()
            // Equal to its sorted copy and free of duplicates means strictly ascending. "0_3_7"
            // passes, while "0_3_3" and "7_3" fail.
            val isAscending = result == sorted
            val isUnique = result.toSet().size == result.size
            // -1 is accepted only as the single entry. "-1" passes, but "-1_5" is rejected.
            val minusOneInBucket = sorted.size > 1 && sorted[0] == -1

            if (!isAscending || !isUnique || minusOneInBucket) {
                Logger.d(
                    "Mediation: Max: Feature:",
                    "FeatureUtil: $logPrefix: not sorted in strictly ascending order or -1 is present when bucket size > 1: $result"
                )
                return null
            }
        }

        return result
    }
}
