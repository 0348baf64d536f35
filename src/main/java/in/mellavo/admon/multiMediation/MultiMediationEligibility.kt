/*
 * Decides whether multi-mediation applies to the current user and which ad network codes it may
 * use. loadRuntimesAndCheckEligible picks a remote runtime string by the user's experiment variant
 * and hands it to loadRuntimes. loadRuntimes parses the network list, per-install-source
 * overrides, disabled countries, memory floor and phase cutoff into instance fields, and the
 * caller then tests country, memory and phase against them. getDefaultAdUnitName and
 * isAdUnitMediationEligible read the parsed network list, falling back to the default AM and MX
 * when nothing was loaded. All state sits in one shared instance, so a successful load replaces
 * every field it finds a non-empty value for, as seen by all callers.
 */
package `in`.mellavo.admon.multiMediation

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * The constructor is private, so the instance from getInstance is the only one and every caller
 * shares its parsed settings.
 */
class MultiMediationEligibility private constructor() {
    companion object {
        private var  multiMediationEligibility : MultiMediationEligibility? = null;

        /**
         * Java callers reach the same shared instance through a getter named instanceOf().
         */
        @get:JvmName("instanceOf")
        val instance: MultiMediationEligibility
            get() = getInstance()

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): MultiMediationEligibility {

            if (multiMediationEligibility == null) {
                multiMediationEligibility = MultiMediationEligibility()
            }

            return multiMediationEligibility!!
        }
    }

    /**
     * Holds the last answer of checkIsMultiMediationEnabled; when eligibilityChecked is true, that
     * method returns it without reading settings.
     */
    private var isMultiMediationEligible = false
    private var eligibilityChecked = false

    /**
     * Order matters: the first entry sets the prefix of default ad unit names, and entries are
     * matched case-sensitively in isAdUnitMediationEligible.
     */
    private var eligibleMediation: MutableList<String> = mutableListOf<String>("AM", "MX")
    /**
     * Compared with the lowercased country code; the entries "-1" and "1" act as markers, not
     * countries.
     */
    private var disabledCountries: MutableList<String> = mutableListOf()
    private var minMemoryAvailable = -1
    /**
     * The value -1 means no phase cutoff is applied.
     */
    private var userPhaseToTurnOffMultiMed = -1

    fun checkIsMultiMediationEnabled(): Boolean {
        if (eligibilityChecked) {
            return isMultiMediationEligible
        }

        // Only the exact string "1" enables; any other stored value disables.
        var toEnable = DataBaseHelper.getFromSettings("multi_mediation_flag")
        if (toEnable == "1") {
            isMultiMediationEligible = true
        } else {
            isMultiMediationEligible = false
        }
        return isMultiMediationEligible;
    }

    fun getDefaultAdUnitName(adType: Int) : String {
        try {
            var adNetworkSuffix = "AM"
            if (eligibleMediation.isNotEmpty()) {
                val firstNetwork = eligibleMediation.get(0)
                // Matching is done on the uppercased code, so "mx" gives "MX", while an unknown
                // code such as "XY" falls back to "AM".
                adNetworkSuffix = when (firstNetwork.uppercase()){
                    "AM" -> {
                        "AM"
                    }
                    "MX" -> {
                        "MX"
                    }
                    "LP" -> {
                        "LP"
                    }
                    else -> {
                        "AM"
                    }
                }
            }
            // ad types: 1 interstitial, 2 banner, 3 rewarded, 4 app open
            return if (adType == MediationConstants.AD_TYPE_INTERSTITIAL) {
                // When the decision maker's interstitial controller is enabled, its own default
                // name wins over the network prefix, for example "MXIT0".
                if (MultiMediationDecisionMaker.getInstance().interstitialAdTypeController.isFeatureEnabled()) {
                    MultiMediationDecisionMaker.getInstance().interstitialAdTypeController.defaultAdUnitName
                } else {
                    adNetworkSuffix + "IT0"
                }
            }
            else if (adType == MediationConstants.AD_TYPE_BANNER) {
                // With the list [MX, AM], a banner gets "MXBN0".
                adNetworkSuffix + "BN0"
            }
            else if (adType == MediationConstants.AD_TYPE_REWARDED)
            {
                if (MultiMediationDecisionMaker.getInstance().rewardedAdTypeController.isFeatureEnabled()) {
                    MultiMediationDecisionMaker.getInstance().rewardedAdTypeController.defaultAdUnitName
                } else {
                    adNetworkSuffix + "RV0"
                }
            }
            else if (adType == MediationConstants.AD_TYPE_APP_OPEN)
            {
                adNetworkSuffix + "AO0"
            } else {
                ""
            }

        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception in multimediation", e)
        }
        // Reached only after an exception, so failures yield an empty name just like an unknown ad
        // type.
        return "";
    }
    /**
     * Returns the live list object, but loadRuntimes assigns a new list, so a reference held from
     * before a load does not see the new values.
     */
    val eligibleMediationList: MutableList<String>
        get() = eligibleMediation

    /**
     * The experiment key depends on cachedDtBuild; a result of 0 later marks the control group.
     */
    val userMultiMedVariant: Int
        get() = if (AdmonMediation.instance.getApplicationData().cachedDtBuild) {
            BaseViewHelper.getExperimentVariant2(AdmonMediation, "admon_multi_mediation_dt_v3")
        } else {
            BaseViewHelper.getExperimentVariant2(AdmonMediation, "admon_multi_mediation_v3")
        }

    /**
     * For a match, the parsed list must hold uppercase codes, because only the looked-up code is
     * uppercased.
     */
    fun isAdUnitMediationEligible(adUnitName: String): Boolean {
        val networkCode = MediationUtil.getMediationCodeForAdUnitName(adUnitName)
        return eligibleMediation.contains(networkCode.uppercase())
    }

    /**
     * Expects colon-separated fields: networks joined by "_", source rules joined by "|", disabled
     * countries, a memory floor and a phase cutoff. For example,
     * "AM_MX:organic@0_7&0_30@MX_AM:us_in:512:3" sets networks [MX, AM] for a non-payer from
     * source organic on calendar day 10 (10 lies in 0 to 30), and keeps [AM, MX] for a payer (10
     * exceeds 7).
     */
    fun loadRuntimes(runtimesString: String) : Boolean  {
        try {
            if (runtimesString.isBlank()) {
                return false
            }
            val splitString: List<String> = runtimesString.split(":")
            // With fewer than two fields, the method returns false before any field changes.
            if (splitString.count() < 2) {
                return false
            } else {
                // An empty first field keeps the previous list, which is the default [AM, MX] if
                // nothing was loaded before.
                if (splitString[0].length > 0)
                {
                    eligibleMediation = splitString[0].split("_").toMutableList()
                }
                Logger.d("MultiMediation:", "eligibility: default mediation list: " + eligibleMediation)
                try {
                    // These user values are read once and then compared against every source rule.
                    val currentSource = AdmonMediation.instance.admonConfig.installSource()
                    val payerStatus = AdmonMediation.instance.getApplicationData().payerStatus
                    val calendarDay = AdmonMediation.instance.getApplicationData().calendarDay
                    if (splitString[1].length > 0)
                    {
                        // splitting multiple sources from input delimeter "|"
                        val singleSourceStrings: MutableList<String> = splitString[1].split("|").toMutableList()
                        for (singleString in singleSourceStrings) {
                            Logger.d("MultiMediation:", "eligibility: checking single source " + singleString)
                            val sourceAndAudience = singleString.split("@")
                            if (sourceAndAudience.count() != 3) continue // second element in split("@") is whole audience targeting value and third is the mediation list to be assigned.
                            Logger.d("MultiMediation:", "eligibility: userInstallSource:" + currentSource + " currentSource " + sourceAndAudience[0])
                            if (sourceAndAudience[0].lowercase() == currentSource.lowercase()) {
                                Logger.d("MultiMediation:", "eligibility: userInstallSource:" + currentSource + " valid for " + singleSourceStrings)
                                val audience = sourceAndAudience[1].split("&")
                                if (audience.count() != 2) continue // audience contains 2 elements, 0th one containts payer info, 1st one contains non-payer info in format startDay_endDay
                                // Payers use the first day range and non-payers the second.
                                val audienceDays = if (payerStatus)  audience[0].split("_") else audience[1].split("_")
                                if (audienceDays.count() != 2) continue
                                // A non-numeric day throws and jumps to the inner catch, so the
                                // remaining source rules are skipped.
                                if (calendarDay < Integer.parseInt(audienceDays[0]) || calendarDay > Integer.parseInt(audienceDays[1])) continue // if current day of user lies in audience range, proceed further
                                Logger.d("MultiMediation:", "eligibility: userInstallSource: " + singleSourceStrings + ", All checks passed, assigning mediation list")
                                // Thanks to the break, the first rule matching source, audience
                                // and day wins.
                                eligibleMediation = sourceAndAudience[2].split("_").toMutableList()
                                break
                            }
                        }
                    }
                } catch (e : Exception) {
                    // A failure here leaves the network list as set so far and still lets the
                    // later fields load.
                    Logger.e("MultiMediation:", "Exception in multimediation", e)
                }
                // Fields two to four are optional; if one is missing or empty, that field keeps
                // its earlier value on the shared instance.
                if (splitString.count() >= 3 && splitString[2].length > 0) // it may be possible campaign config contains only first 2 fields, so 3rd field check is done separately
                    disabledCountries = splitString[2].split("_").toMutableList()
                if (splitString.count() >= 4 && splitString[3].length > 0) // min memory needed
                    // A non-numeric value throws to the outer catch, which returns false, although
                    // the fields assigned before it stay changed.
                    minMemoryAvailable =
                        Integer.parseInt(splitString[3])
                if (splitString.count() >= 5 && splitString[4].length > 0) // user phase afterwhich multimed will be turned off
                    userPhaseToTurnOffMultiMed =
                        Integer.parseInt(splitString[4])
                Logger.d("MultiMediation:", "ELIGIBILITY: Final mediation list: $eligibleMediation")
                Logger.d("MultiMediation:", "ELIGIBILITY: disabled countries list: $disabledCountries")
                Logger.d("MultiMediation:", "ELIGIBILITY: minMemoryAvailable : $minMemoryAvailable")
                Logger.d("MultiMediation:", "ELIGIBILITY: userPhaseToTurnOffMultiMed : $userPhaseToTurnOffMultiMed")
                return true
            }
        } catch (e: Exception) {
          Logger.e("MultiMediation:", "Exception in multimediation", e)
        }
        // Reached only after an exception in parsing.
        return false
    }

    /**
     * Checks run in a fixed order: variant, runtime load, disabled countries, US-only marker,
     * memory, phase. The first failing check returns false.
     */
    fun loadRuntimesAndCheckEligible() : Boolean {
        try {
            val variant = userMultiMedVariant
            if (variant == 0) { // variant 0 indicates its control group and would not run multimediation
                Logger.d("MultiMediation:", "eligibility: user in control, returning..")
                return false
            }
            var runtimeString = ""
            // Only variants 1, 2 and 3 have runtime keys; any other non-zero variant gets an empty
            // string and is rejected just below.
            runtimeString = if (variant == 1) {
                AdmonMediation.instance.admonConfig.getRuntime("admon_multimed_var1")
            } else if (variant == 2) {
                AdmonMediation.instance.admonConfig.getRuntime("admon_multimed_var2")
            } else if (variant == 3) {
                AdmonMediation.instance.admonConfig.getRuntime("admon_multimed_var3")
            } else ""
            Logger.d("MultiMediation:", "eligibility: runtime string is: $runtimeString")
            if (runtimeString.length == 0) {
                return false
            }
            if (!loadRuntimes(runtimeString)) {
                Logger.d("MultiMediation:", "eligibility: load runtime failure, returning..")
                return false
            }

            val currentCountry =
                AdmonMediation.instance.getApplicationData().cachedCountryCode
            Logger.d(
                "MultiMediation:",
                "eligibility: checking country: " + currentCountry.lowercase() + ", memoryAvailable: " + DeviceUtil.getAvailableMemory()
            )
            if (!disabledCountries.contains("-1")) { // "-1" skips the disabled countries check
                // Country codes in the runtime must be lowercase to match here, for example "in"
                // and not "IN".
                if (disabledCountries.contains(
                        AdmonMediation.instance.getApplicationData().cachedCountryCode.lowercase()
                    )
                ) {
                    Logger.d("MultiMediation:", "eligibility: user belongs to disabled countries, returning..")
                    return false
                }
            }
            // This marker is checked even when "-1" is present, so "-1_1" skips the deny list but
            // still limits eligibility to "us".
            if (disabledCountries.contains("1")) { // only US country eligible
                if (AdmonMediation.instance.getApplicationData().cachedCountryCode.lowercase() != "us") {
                    Logger.d("MultiMediation:", "eligibility: only US country eligible, user not present in US.")
                    return false
                }
            }
            // The floor is compared directly with DeviceUtil.getAvailableMemory(), so field four
            // must use the same unit that method returns.
            if (minMemoryAvailable > DeviceUtil.getAvailableMemory()) {
                Logger.d("MultiMediation:", "eligibility: available memory is less than minEligible memory")
                return false
            }
            val userPhase =
                AdmonMediation.instance.getApplicationData().currentPhase

            // With a cutoff of 3, a user in phase 3 or above is rejected, while phase 2 passes.
            if (userPhaseToTurnOffMultiMed != -1 && userPhase >= userPhaseToTurnOffMultiMed) {
                Logger.d("MultiMediation:", "eligibility: user phase for limited adTypes greater than $userPhaseToTurnOffMultiMed")
                return false
            }
            Logger.d("MultiMediation:", "eligibility: All checks passed, MultiMediation Enabled.")
            return true
        } catch (e : Exception) {
            Logger.e("MultiMediation:", "Exception in multimediation", e)
        }
        return false
    }

}
