/*
 * Holds the tunable post-bid settings for one ad type, each starting from a built-in default.
 * loadRuntimes overwrites them by parsing a colon-separated runtime string. Fields 0 to 8 must be
 * present, and fields 9 to 12 are optional trailing ones. Fields are assigned in order as they are
 * parsed, so a rejection or exception partway through leaves the earlier fields already changed
 * even though the call returns false. toString dumps the current values as "@"-separated key=value
 * pairs.
 */
package `in`.mellavo.admon.adSources.postbid

import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import java.util.Locale
import `in`.mellavo.admon.constants.MediationConstants

class PostBidRuntimes {
    /**
     * Stays -1 until field 0 supplies a payer/non-payer pair.
     */
    var userMinDiff: Int = -1
    /**
     * Null until field 1 passes the validity check. It then holds the "_"-separated tokens as
     * given.
     */
    var eligibleNetworks: MutableList<String>? = null
    var showOnlyAdmob: Boolean = false
    var historicImps: Int = 25
    var requestInterval: Int = 15
    /**
     * Values are stored lowercased, so matching against them needs lowercase input.
     */
    var countries: List<String> = ArrayList()

    var sessionStartRequestCpmMultiplier: Double = 1.1

    var requestCpmMultiplier1: Double = 1.0
    var requestCpmMultiplier2: Double = 1.05
    var reloadCpmMultiplier1: Double = 0.9
    var reloadCpmMultiplier2: Double = 0.95

    var initDelay: Int = 0


    var admobRequestFloorMultiplier: Double = 1.0
    var admobLoadedRevenueMultiplier: Double = 1.0
    /**
     * Field 12 is parsed with toInt, so a non-numeric value there throws and makes loadRuntimes
     * return false.
     */
    var admobMinMemory: Int = 20000

    /**
     * Returns true only when the string has at least nine ":" parts and no field is rejected or
     * throws. A field that fails the validity check keeps its current value instead of causing a
     * failure.
     */
    fun loadRuntimes(runtimeData: String, isPayer: Boolean, adType: Int): Boolean {
        Logger.d("PostBid:", "${adType}: loading runtimes: ${runtimeData}")
        // ad type 3 starts with a longer request interval
        if(adType == MediationConstants.AD_TYPE_REWARDED)
            // This is set before the try block, so it remains 30 even if parsing fails. A valid
            // field 3 replaces it.
            requestInterval = 30

        try {
            if (MediationUtil.isValidString(runtimeData)) {
                // For example, "5_10:a_b:25:15:IN_US:1.1:1.0_1.05:0.9_0.95:0" splits into exactly
                // nine parts, and the optional fields keep their defaults.
                val parts = runtimeData.split(":")
                if (parts.size >= 9) {

                    if (MediationUtil.isValidString(parts[0])) {
                        val userMinDiffParts = parts[0].split("_").toMutableList()
                        // The field must hold exactly two "_"-separated values.
                        if (userMinDiffParts.size != 2) {
                            return false
                        }
                        // With "5_10", a payer gets 5 and a non-payer gets 10.
                        userMinDiff = if (isPayer) {
                            userMinDiffParts[0].toInt()
                        } else {
                            userMinDiffParts[1].toInt()
                        }
                    }
                    if (MediationUtil.isValidString(parts[1])) {
                        eligibleNetworks = parts[1].split("_").toMutableList()
                        // A lone "-1" rejects the whole string, but eligibleNetworks has already
                        // been set to ["-1"] by then.
                        if(eligibleNetworks!!.size == 1 && eligibleNetworks!![0] == "-1"){
                            return false;
                        }
                    }
                    if (MediationUtil.isValidString(parts[2])) {
                        historicImps = parts[2].toInt()
                    }
                    if (MediationUtil.isValidString(parts[3])) {
                        requestInterval = parts[3].toInt()
                    }
                    if (MediationUtil.isValidString(parts[4])) {
                        // Locale.ROOT keeps the lowercasing independent of the device locale.
                        countries = parts[4].lowercase(Locale.ROOT).split("_")
                    }
                    if (MediationUtil.isValidString(parts[5])) {
                        sessionStartRequestCpmMultiplier = parts[5].toDouble()
                    }

                    if (MediationUtil.isValidString(parts[6])) {
                        val requestCpmMultipliersParts = parts[6].split("_");
                        // Both request multipliers must come as a pair, for example "1.0_1.05".
                        if (requestCpmMultipliersParts.size != 2) {
                            return false
                        }
                        requestCpmMultiplier1 = requestCpmMultipliersParts[0].toDouble()
                        requestCpmMultiplier2 = requestCpmMultipliersParts[1].toDouble()
                    }
                    if (MediationUtil.isValidString(parts[7])) {
                        val reloadCpmMultipliersParts = parts[7].split("_");
                        if (reloadCpmMultipliersParts.size != 2) {
                            return false
                        }
                        reloadCpmMultiplier1 = reloadCpmMultipliersParts[0].toDouble()
                        reloadCpmMultiplier2 = reloadCpmMultipliersParts[1].toDouble()
                    }

                    if (MediationUtil.isValidString(parts[8])) {
                        initDelay = parts[8].toInt()
                    }

                    if (parts.size >= 10 && MediationUtil.isValidString(parts[9])) {
                        admobRequestFloorMultiplier = parts[9].toDoubleOrNull() ?: 1.0
                    }

                    if (parts.size >= 11 && MediationUtil.isValidString(parts[10])) {
                        admobLoadedRevenueMultiplier = parts[10].toDoubleOrNull() ?: 1.0
                    }

                    if (parts.size >= 12 && MediationUtil.isValidString(parts[11])) {
                        // Only the exact value "1" enables this, and any other non-empty value
                        // disables it.
                        showOnlyAdmob = parts[11] == "1"
                    }

                    if (parts.size >= 13 && MediationUtil.isValidString(parts[12])) {
                        admobMinMemory = parts[12].toInt()
                    }

                    Logger.d("PostBid:", "${adType}: Runtimes: eligibleNetworks: $eligibleNetworks")
                    Logger.d("PostBid:", "${adType}: Runtimes: historicImps: $historicImps")
                    Logger.d("PostBid:", "${adType}: Runtimes: requestInterval: $requestInterval")
                    Logger.d("PostBid:", "${adType}: Runtimes: countries: $countries")
                    Logger.d("PostBid:", "${adType}: Runtimes: requestCpmMultiplier1: $requestCpmMultiplier1")
                    Logger.d("PostBid:", "${adType}: Runtimes: requestCpmMultiplier2: $requestCpmMultiplier2")
                    Logger.d("PostBid:", "${adType}: Runtimes: reloadCpmMultiplier1: $reloadCpmMultiplier1")
                    Logger.d("PostBid:", "${adType}: Runtimes: reloadCpmMultiplier2: $reloadCpmMultiplier2")
                    Logger.d("PostBid:", "${adType}: Runtimes: initDelay: $initDelay")
                    Logger.d("PostBid:", "${adType}: Runtimes: admobRequestFloorMultiplier ${admobRequestFloorMultiplier}")
                    Logger.d("PostBid:", "${adType}: Runtimes: admobLodedRevenueMultiplier ${admobLoadedRevenueMultiplier}")
                    Logger.d("PostBid:", "${adType}: Runtimes: showOnlyAdmob ${showOnlyAdmob}")
                    Logger.d("PostBid:", "${adType}: Runtimes: admobMinMemory ${admobMinMemory}")
                    return true
                }
            }
        } catch (e: Exception) {
            // Parse errors such as NumberFormatException are logged here, and execution then falls
            // through to return false.
            Logger.e("PostBid:", "${adType}: Runtimes: error ", e)
        }
        // Reached when the string fails the validity check, has fewer than nine parts, or threw
        // while parsing.
        return false
    }

    /**
     * The "_" joins mirror the input format, but the fields are separated by "@" and labeled. A
     * null eligibleNetworks prints as "null".
     */
    override fun toString(): String {
        return "userMinDiff=$userMinDiff" +
                "@eligibleNetworks=${eligibleNetworks?.joinToString("_")}" +
                "@historicImps=$historicImps" +
                "@requestInterval=$requestInterval" +
                "@countries=${countries.joinToString("_")}" +
                "@sessionStartRequestCpmMultiplier=$sessionStartRequestCpmMultiplier" +
                "@requestCpmMultiplier1=$requestCpmMultiplier1" +
                "@requestCpmMultiplier2=$requestCpmMultiplier2" +
                "@reloadCpmMultiplier1=$reloadCpmMultiplier1" +
                "@reloadCpmMultiplier2=$reloadCpmMultiplier2" +
                "@initDelay=$initDelay" +
                "@admobRequestFloorMultiplier=$admobRequestFloorMultiplier" +
                "@admobLoadedRevenueMultiplier=$admobLoadedRevenueMultiplier" +
                "@showOnlyAdmob=$showOnlyAdmob" +
                "@admobMinMemory=$admobMinMemory"
    }

}
