/*
 * Holds the force-close ad settings for three groups: interstitial, rewarded video and mid
 * interstitial. Each group is filled by its own load method from a colon-separated runtime string.
 * A load method splits the string on ":", rejects it if there are too few fields, then parses
 * "_"-separated lists into ints and lowercases the network field. The groups share no fields, so
 * they can be loaded in any order. toString joins the three groups with "&&".
 */
package `in`.mellavo.admon.feature.forceClose

import `in`.mellavo.admon.util.Logger

class ForceCloseRuntime {
    var itSwitch: Boolean = false

    //[0, 1] -> [Non Payer, Payer] or [0] or [1]
    var itPayerFlag: List<Int> = mutableListOf(0, 1)
    /**
     * Empty until loadItRuntime succeeds; it is filled from the third field, e.g. "2_3" becomes
     * [2, 3].
     */
    var itCohortBucket: List<Int> = listOf()

    //mid game time for interstitial force closing
    var itForceCloseTime: List<Int> = listOf()
    /**
     * Kept as one lowercased string; it is never split here, unlike the list fields.
     */
    var itEnabledNetworks: String = ""

    //Enable rewarded during interstitial
    var forceCloseRvInIt: Boolean = false
    var forceCloseRvInItTime: List<Int> = listOf()

    var rvSwitch: Boolean = false

    //[0, 1] -> [Non Payer, Payer] or [0] or [1]
    var rvPayerFlag: List<Int> = mutableListOf(0, 1)
    var rvCohortBucket: List<Int> = listOf()
    var rvForceCloseTime: List<Int> = listOf()
    var rvEnabledNetworks: String = ""

    var midItSwitch: Boolean = false

    //[0, 1] -> [Non Payer, Payer] or [0] or [1]
    var midItPayerFlag: List<Int> = mutableListOf(0, 1)
    var midItCohortBucket: List<Int> = listOf()
    var midItForceCloseTime: List<Int> = listOf()
    var midItEnabledNetworks: String = ""
    var showRvAsMidPuzzleAd: Boolean = false
    var forceCloseRvInMidItTime: List<Int> = listOf()

    fun loadItRuntime(runtimeData: String): Boolean {
        try {
            //<isEnable>:<payerFlag>:<cohort>:<forceCloseTime>:<interstitialNetworks>:<forceCloseRvInIt>:<forceCloseRvInItTime>
            val runtimeDataList = runtimeData.split(":")
            // Fewer than seven parts returns false before any field changes; parts past index 6
            // are ignored.
            if (runtimeDataList.size < 7) {
                return false
            }
            // Only the exact text "1" turns the switch on; "true" or "01" both give false.
            itSwitch = runtimeDataList[0] == "1"
            // "0_1" parses to [0, 1], and "1" parses to [1]. An empty or non-numeric segment makes
            // toInt throw, which is handled by the catch below.
            itPayerFlag = runtimeDataList[1].split("_").map { it.toInt() }
            itCohortBucket = runtimeDataList[2].split("_").map { it.toInt() }
            itForceCloseTime = runtimeDataList[3].split("_").map { it.toInt() }
            itEnabledNetworks = runtimeDataList[4].lowercase()
            forceCloseRvInIt = runtimeDataList[5] == "1"
            forceCloseRvInItTime = runtimeDataList[6].split("_").map { it.toInt() }

            Logger.d("Feature:", "ForceClose: interstitial: itSwitch: $itSwitch")
            Logger.d("Feature:", "ForceClose: interstitial: itPayerFlag: $itPayerFlag")
            Logger.d("Feature:", "ForceClose: interstitial: itCohortBucket: $itCohortBucket")
            Logger.d("Feature:", "ForceClose: interstitial: itForceCloseTime: $itForceCloseTime")
            Logger.d("Feature:", "ForceClose: interstitial: itEnabledNetworks: $itEnabledNetworks")
            Logger.d("Feature:", "ForceClose: interstitial: forceCloseRvInIt: $forceCloseRvInIt")
            Logger.d("Feature:", "ForceClose: interstitial: forceCloseRvInItTime: $forceCloseRvInItTime")

            return true
        } catch (ex: Exception) {
            // Any exception returns false, but fields assigned before the failing line keep their
            // new values. A bad fourth field, for example, leaves itSwitch, itPayerFlag and
            // itCohortBucket updated.
            Logger.e("Feature:", "ForceClose: Could not parse IT runtime", ex)
            return false
        }
    }

    fun loadMidItRuntime(runtimeData: String): Boolean {
        try {
            //<isEnable>:<payerFlag[0,1]>:<cohort[0,1,2,3,4,5,6]>:<allowedIntervalTime>:<interstitialNetworks>:<enableRewardAd>:<allowedIntervalTimeForRv>
            val runtimeDataList = runtimeData.split(":")
            // Uses the same seven-field layout as the interstitial string, but writes only the
            // midIt fields.
            if (runtimeDataList.size < 7) {
                return false
            }
            midItSwitch = runtimeDataList[0] == "1"
            midItPayerFlag = runtimeDataList[1].split("_").map { it.toInt() }
            midItCohortBucket = runtimeDataList[2].split("_").map { it.toInt() }
            midItForceCloseTime = runtimeDataList[3].split("_").map { it.toInt() }
            midItEnabledNetworks = runtimeDataList[4].lowercase()
            // Field five sets showRvAsMidPuzzleAd, which is the mid-interstitial counterpart of
            // forceCloseRvInIt.
            showRvAsMidPuzzleAd = runtimeDataList[5] == "1"
            forceCloseRvInMidItTime = runtimeDataList[6].split("_").map { it.toInt() }

            Logger.d("Feature:", "ForceClose: midIt: midItSwitch: $midItSwitch")
            Logger.d("Feature:", "ForceClose: midIt: midItPayerFlag: $midItPayerFlag")
            Logger.d("Feature:", "ForceClose: midIt: midItCohortBucket: $midItCohortBucket")
            Logger.d("Feature:", "ForceClose: midIt: midItForceCloseTime: $midItForceCloseTime")
            Logger.d("Feature:", "ForceClose: midIt: midItEnabledNetworks: $midItEnabledNetworks")
            Logger.d("Feature:", "ForceClose: midIt: showRvAsMidPuzzleAd: $showRvAsMidPuzzleAd")
            Logger.d("Feature:", "ForceClose: midIt: forceCloseRvInMidItTime: $forceCloseRvInMidItTime")

            return true
        } catch (ex: Exception) {
            // As with the interstitial parse, fields set before the throw remain changed.
            Logger.e("Feature:", "ForceCloseAds: Could not parse mid It runtime", ex)
            return false
        }
    }

    fun loadRvRuntime(runtimeData: String): Boolean {
        //<isEnable>:<payerFlag[0,1]>:<cohort[0,1,2,3,4,5,6]>:<allowedIntervalTime>:<rewardedNetworks>
        try {
            val runtimeDataList = runtimeData.split(":")
            // The rewarded string needs only five fields, because it has no
            // rewarded-in-interstitial part.
            if (runtimeDataList.size < 5) {
                return false
            }
            rvSwitch = runtimeDataList[0] == "1"
            rvPayerFlag = runtimeDataList[1].split("_").map { it.toInt() }
            rvCohortBucket = runtimeDataList[2].split("_").map { it.toInt() }
            rvForceCloseTime = runtimeDataList[3].split("_").map { it.toInt() }
            rvEnabledNetworks = runtimeDataList[4].lowercase()

            Logger.d("Feature:", "ForceClose: video: rvSwitch: $rvSwitch")
            Logger.d("Feature:", "ForceClose: video: rvPayerFlag: $rvPayerFlag")
            Logger.d("Feature:", "ForceClose: video: rvCohortBucket: $rvCohortBucket")
            Logger.d("Feature:", "ForceClose: video: rvForceCloseTime: $rvForceCloseTime")
            Logger.d("Feature:", "ForceClose: video: rvEnabledNetworks: $rvEnabledNetworks")

            return true
        } catch (ex: Exception) {
            Logger.e("Feature:", "ForceCloseAds: Could not parse RV runtime", ex)
            return false
        }
    }

    override fun toString(): String {
        // Booleans print as true/false and lists print in bracket form such as [0, 1]. The output
        // therefore does not match the input format and cannot be passed back to the load methods.
        return "$itSwitch" +
                ":$itPayerFlag" +
                ":$itCohortBucket" +
                ":$itForceCloseTime" +
                ":$itEnabledNetworks" +
                ":$forceCloseRvInIt" +
                ":$forceCloseRvInItTime" +
                "&&$rvSwitch" +
                ":$rvPayerFlag" +
                ":$rvCohortBucket" +
                ":$rvForceCloseTime" +
                ":$rvEnabledNetworks" +
                "&&$midItSwitch" +
                ":$midItPayerFlag" +
                ":$midItCohortBucket" +
                ":$midItForceCloseTime" +
                ":$midItEnabledNetworks" +
                ":$showRvAsMidPuzzleAd" +
                ":$forceCloseRvInMidItTime"
    }
}
