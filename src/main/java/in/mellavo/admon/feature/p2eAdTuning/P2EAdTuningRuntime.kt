/*
 * Parses a colon-separated runtime string into seven integer tuning values, picking each one for
 * the user's install network and cohort bucket. loadRuntimes first reads the cohort start days and
 * the network list. It then sets userNetworkIndex from the install source and userCohortIndex from
 * the calendar day. parseParameterValue reads all four of these fields, so they must be set before
 * any value is parsed. A bad value comes back as Integer.MIN_VALUE and makes loadRuntimes return
 * false, and toString writes the values out in the order of input fields 2 to 8.
 */
package `in`.mellavo.admon.feature.p2eAdTuning

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class P2EAdTuningRuntime {

    /**
     * Only loadRuntimes writes these values. If a load fails partway, the fields assigned before
     * the failure keep their new values.
     */
    var itCooldown: Int = 0
        private set
    var itFrequencyPuzzleCooldown: Int = 0
        private set
    var itUnlockPuzzle: Int = 0
        private set
    var w2eCoinGrant: Int = 0
        private set
    var w2eCoinGrantOutro: Int = 0
        private set
    var w2eUnlockPuzzle: Int = 0
        private set
    /**
     * Starts at -1, the same value that a non-critical parameter given as "-1" produces.
     */
    var w2eHourlyLimit: Int = -1
        private set


    /**
     * Cohort start days from field 0, kept in the order given. calculateCohortBucket takes the
     * highest index whose day is not above the user's day.
     */
    private var cohortBuckets: List<Int> = emptyList()
    private var installNetworks: List<String> = emptyList()
    /**
     * Both indexes stay -1 until loadRuntimes resolves them. parseParameterValue indexes into its
     * split lists with them.
     */
    private var userNetworkIndex: Int = -1
    private var userCohortIndex: Int = -1

    // Picks the last bucket whose start day the user has reached; falls back to the first one.
    private fun calculateCohortBucket(calendarDay: Int): Int {
        // Example with buckets [0, 7, 30] and day 10: index 2 fails because 10 < 30, index 1
        // passes, so the result is 1.
        if (cohortBuckets.isEmpty()) return -1

        for (i in cohortBuckets.indices.reversed()) {
            if (calendarDay >= cohortBuckets[i]) {
                return i
            }
        }
        // The day is below every start day, for example buckets [3, 7] with day 1.
        return 0
    }

    private fun parseAndValidateCohort(cohortParam: String): Boolean {
        // A literal "-1" means the field is absent, so loading fails.
        if (!MediationUtil.isValidString(cohortParam) || cohortParam == "-1") {
            return false
        }

        return try {
            // A non-numeric piece such as "3_x" throws inside map. Because of that, cohortBuckets
            // is left unchanged and false is returned.
            cohortBuckets = cohortParam.split("_").map { it.toInt() }
            cohortBuckets.isNotEmpty()
        } catch (e: Exception) {
            Logger.d("Feature:", "p2eAdTuning: exception parsing cohort: $e")
            false
        }
    }

    private fun parseAndValidateInstallNetworks(networkParam: String): Boolean {
        if (!MediationUtil.isValidString(networkParam) || networkParam == "-1") {
            return false
        }

        // Entries are trimmed and lowercased so they match the lowercased install source. With
        // duplicates, indexOf returns the first match.
        installNetworks = networkParam.split("^").map { it.trim().lowercase() }
        return installNetworks.isNotEmpty()
    }

    // Values are laid out per install network ("^") and then per cohort bucket ("_").
    private fun parseParameterValue(paramValue: String, isCritical: Boolean): Int {
        try {
            // A whole parameter of "-1" yields -1 when non-critical and Integer.MIN_VALUE when
            // critical.
            if (paramValue == "-1") {
                if (!isCritical) {
                    return paramValue.toInt()
                }
                return Integer.MIN_VALUE
            }

            // Example: "5_10^8_12" with networks [a, b] and user network b gives "8_12". With
            // cohort index 0 that gives 8.
            val networkConfigs = paramValue.split("^")
            if (networkConfigs.size != installNetworks.size) {
                Logger.d("Feature:", "p2eAdTuning: network count mismatch: expected ${installNetworks.size}, got ${networkConfigs.size}")
                return Integer.MIN_VALUE
            }

            // The size checks on both levels guarantee that userNetworkIndex and userCohortIndex
            // are in range here.
            val cohortValues = networkConfigs[userNetworkIndex].split("_")
            if (cohortValues.size != cohortBuckets.size) {
                Logger.d("Feature:", "p2eAdTuning: cohort count mismatch: expected ${cohortBuckets.size}, got ${cohortValues.size}")
                return Integer.MIN_VALUE
            }

            val finalValue = cohortValues[userCohortIndex].toInt()

            // A critical parameter cannot take -1 for this user's cell. A non-critical one passes
            // -1 through unchanged.
            if (isCritical && finalValue == -1) {
                return Integer.MIN_VALUE
            }

            return finalValue
        } catch (e: Exception) {
            Logger.d("Feature:", "p2eAdTuning: exception parsing parameter value '$paramValue': $e")
            return Integer.MIN_VALUE
        }
    }

    fun loadRuntimes(runtimeString: String): Boolean {
        if (!MediationUtil.isValidString(runtimeString)) {
            Logger.d("Feature:", "p2eAdTuning: runtime string is not valid")
            return false
        }

        return try {
            // Fields after index 8 are ignored.
            val runtimeParameters = runtimeString.split(":")
            if (runtimeParameters.size < 9) {
                Logger.d("Feature:", "p2eAdTuning: runtime has less than 9 parameters: ${runtimeParameters.size}")
                return false
            }

            if (!parseAndValidateCohort(runtimeParameters[0])) {
                Logger.d("Feature:", "p2eAdTuning: cohort parsing failed")
                return false
            }

            if (!parseAndValidateInstallNetworks(runtimeParameters[1])) {
                Logger.d("Feature:", "p2eAdTuning: install_network parsing failed")
                return false
            }

            val userInstallSource = AdmonMediation.getInstance().admonConfig.installSource().lowercase()
            // indexOf returns -1 when the install source is not listed, and loading stops on that.
            userNetworkIndex = installNetworks.indexOf(userInstallSource)

            if (userNetworkIndex == -1) {
                Logger.d("Feature:", "p2eAdTuning: user install source '${userInstallSource}' not in configured networks: ${installNetworks}")
                return false
            }

            val appUserCalendarDay = AdmonMediation.getInstance().getApplicationData().calendarDay
            userCohortIndex = calculateCohortBucket(appUserCalendarDay)

            if (userCohortIndex == -1) {
                Logger.d("Feature:", "p2eAdTuning: could not calculate cohort bucket for day $appUserCalendarDay")
                return false
            }

            Logger.d("Feature:", "p2eAdTuning: userNetworkIndex=$userNetworkIndex, userCohortIndex=$userCohortIndex, calendarDay=$appUserCalendarDay")

            val pItCooldown = runtimeParameters[2]
            val pItFrequencyPuzzleCooldown = runtimeParameters[3]
            val pItUnlockPuzzle = runtimeParameters[4]
            val pW2eHourlyLimit = runtimeParameters[5]
            val pW2eUnlock = runtimeParameters[6]
            val pW2eCoinGrant = runtimeParameters[7]
            val pW2eCoinGrantOutro = runtimeParameters[8]

            // it_cooldown is critical only when the game is not level-based. In that case it may
            // not be -1.
            val isItCriticalParam = !AdmonMediation.getInstance().admonConfig.isLevelBasedGame()
            itCooldown = parseParameterValue(pItCooldown, isItCriticalParam)
            if (itCooldown == Integer.MIN_VALUE) {
                Logger.d("Feature:", "p2eAdTuning: it_cooldown is critical and invalid")
                return false
            }

            // Both coin-grant values are always critical, so -1 or any malformed value fails the
            // load.
            w2eCoinGrant = parseParameterValue(pW2eCoinGrant, true)
            if (w2eCoinGrant == Integer.MIN_VALUE) {
                Logger.d("Feature:", "p2eAdTuning: w2e_coin_grant is critical and invalid")
                return false
            }

            w2eCoinGrantOutro = parseParameterValue(pW2eCoinGrantOutro, true)
            if (w2eCoinGrantOutro == Integer.MIN_VALUE) {
                Logger.d("Feature:", "p2eAdTuning: w2e_coin_grant_outro is critical and invalid")
                return false
            }

            // These four are non-critical, so -1 is accepted here. Only malformed or mismatched
            // values fail.
            w2eHourlyLimit = parseParameterValue(pW2eHourlyLimit, false)
            if (w2eHourlyLimit == Integer.MIN_VALUE) {
                Logger.d("Feature:", "p2eAdTuning: w2eHourlyLimit is invalid")
                return false
            }

            itFrequencyPuzzleCooldown = parseParameterValue(pItFrequencyPuzzleCooldown, false)
            if (itFrequencyPuzzleCooldown == Integer.MIN_VALUE) {
                Logger.d("Feature:", "p2eAdTuning: itFrequencyPuzzleCooldown is invalid")
                return false
            }

            itUnlockPuzzle = parseParameterValue(pItUnlockPuzzle, false)
            if (itUnlockPuzzle == Integer.MIN_VALUE) {
                Logger.d("Feature:", "p2eAdTuning: itUnlockPuzzle is invalid")
                return false
            }

            w2eUnlockPuzzle = parseParameterValue(pW2eUnlock, false)
            if (w2eUnlockPuzzle == Integer.MIN_VALUE) {
                Logger.d("Feature:", "p2eAdTuning: w2eUnlockPuzzle is invalid")
                return false
            }

            Logger.d("Feature:", "p2eAdTuning: Runtime: itCooldown $itCooldown")
            Logger.d("Feature:", "p2eAdTuning: Runtime: itFrequency $itFrequencyPuzzleCooldown")
            Logger.d("Feature:", "p2eAdTuning: Runtime: itUnlock $itUnlockPuzzle")
            Logger.d("Feature:", "p2eAdTuning: Runtime: w2eHourlyLimit $w2eHourlyLimit")
            Logger.d("Feature:", "p2eAdTuning: Runtime: w2eUnlock $w2eUnlockPuzzle")
            Logger.d("Feature:", "p2eAdTuning: Runtime: w2eCoinGrant $w2eCoinGrant")
            Logger.d("Feature:", "p2eAdTuning: Runtime: w2eCoinGrantOutro $w2eCoinGrantOutro")

            true
        } catch (ignored: Exception) {
            Logger.d("Feature:", "p2eAdTuning: exception in parsing runtimes: $ignored")
            // Catches failures outside parseParameterValue, such as the AdmonMediation config
            // calls. The exception is passed to reportException before returning false.
            BaseViewHelper.reportException(AdmonMediation.Companion, ignored)
            false
        }
    }

    /**
     * Fields are colon-joined in input order: itCooldown, itFrequencyPuzzleCooldown,
     * itUnlockPuzzle, w2eHourlyLimit, w2eUnlockPuzzle, w2eCoinGrant, w2eCoinGrantOutro. Cohort and
     * network fields are not included.
     */
    override fun toString(): String {
        val result = StringBuilder()
        result.append(itCooldown).append(":")
        result.append(itFrequencyPuzzleCooldown).append(":")
        result.append(itUnlockPuzzle).append(":")
        result.append(w2eHourlyLimit).append(":")
        result.append(w2eUnlockPuzzle).append(":")
        result.append(w2eCoinGrant).append(":")
        result.append(w2eCoinGrantOutro)
        return result.toString()
    }
}
