/*
 * Holds the tunable settings for the rewarded-video after-reward feature and fills them from one
 * colon-separated runtime string. Each field starts with the default written here and keeps it
 * until loadRuntime parses a replacement. loadRuntime splits the string by ":" and assigns segment
 * N to the Nth field in declaration order. Three list fields take "_"-separated integers and one
 * takes "^"-separated doubles. toString joins the fields with ":" in that same order for logging.
 */
package `in`.mellavo.admon.feature.video.rvAfterReward

import `in`.mellavo.admon.util.Logger

class RVAfterRewardRuntime
{
    // Defaults here stay in force when loadRuntime returns false before its first assignment, for
    // example on a null, empty or too-short string.
    var mpEligibleDiff : Int = 30

    // Payer-flag lists are parsed from "_"-separated integers, so "0_1" becomes [0, 1] and a lone
    // "1" becomes [1].
    var mpPayerFlag : List<Int> = mutableListOf(0, 1)

    var engagementDays : Int = 14

    var w2eEligibility : Double = 0.50

    // Parsed from "^"-separated doubles, so segment "1.5^2.0^3.0" becomes [1.5, 2.0, 3.0].
    var bonusRewardMultipliers : List<Double> = mutableListOf(1.5, 2.0, 3.0)

    var bonusNeedleSpeed : Double = 0.3

    var dailyPopupGrantLimit : Int = 0

    var uiMeterSwitch : Int = 0

    var uiWatchButtonSwitch : Int = 0

    var popupGapPuzzle : Int = 0

    var wabEligibleDiff : Int = 0

    var wabPayerFlag : List<Int> = mutableListOf(0, 1)

    var crossDelay : Int = 0

    var onlyButtonClose : Int = 0

    var minDiffCrossDelay : Int = 0

    var delayEnablePayerFlag : List<Int> = mutableListOf(0, 1)

    var coinGrantAnimation : Int = 0

    var w2eButtonPulsation : Int = 0


    // List fields print in Kotlin's bracketed form, for example "[0, 1]", and not in the "_" or
    // "^" form that loadRuntime reads.
    override fun toString(): String
    {
        return mpEligibleDiff.toString() +
                ":" + mpPayerFlag +
                ":" + engagementDays +
                ":" + w2eEligibility +
                ":" + bonusRewardMultipliers +
                ":" + bonusNeedleSpeed +
                ":" + dailyPopupGrantLimit +
                ":" + uiMeterSwitch +
                ":" + uiWatchButtonSwitch +
                ":" + popupGapPuzzle +
                ":" + wabEligibleDiff +
                ":" + wabPayerFlag +
                ":" + crossDelay +
                ":" + onlyButtonClose +
                ":" + minDiffCrossDelay +
                ":" + delayEnablePayerFlag +
                ":" + coinGrantAnimation +
                ":" + w2eButtonPulsation
    }


    // Returns true only after all 18 fields are parsed. It returns false for null or empty input,
    // for fewer than 18 segments, or when any segment fails to parse.
    fun loadRuntime(runtimeData : String?) : Boolean
    {
        try
        {
            if ( runtimeData != null && runtimeData.isNotEmpty() )
            {
                /*  Before adding an extra run time value, kindly ensure the variables follows an order in toString() implementation. */
                val splitParams : List<String> = runtimeData.split( ":" )
                // Segments after the 18th are ignored, and a string with exactly 17 colons yields
                // the required 18 segments.
                if ( splitParams.size >= 18 )
                {
                    // Fields are assigned one at a time. If a later segment throws, the fields
                    // already set keep their new values, the remaining fields keep their old ones,
                    // and the method returns false.
                    mpEligibleDiff = splitParams[0].toInt()
                    mpPayerFlag = splitParams[1].split("_").map { value -> value.toInt() }
                    engagementDays = splitParams[2].toInt()
                    w2eEligibility = splitParams[3].toDouble()
                    bonusRewardMultipliers = splitParams[4].split("^").map { value -> value.toDouble() }
                    bonusNeedleSpeed = splitParams[5].toDouble()
                    dailyPopupGrantLimit = splitParams[6].toInt()
                    uiMeterSwitch = splitParams[7].toInt()
                    uiWatchButtonSwitch = splitParams[8].toInt()
                    popupGapPuzzle = splitParams[9].toInt()
                    wabEligibleDiff = splitParams[10].toInt()
                    wabPayerFlag = splitParams[11].split("_").map { value -> value.toInt() }
                    crossDelay = splitParams[12].toInt()
                    onlyButtonClose = splitParams[13].toInt()
                    minDiffCrossDelay = splitParams[14].toInt()
                    delayEnablePayerFlag = splitParams[15].split("_").map { value -> value.toInt() }
                    coinGrantAnimation = splitParams[16].toInt()
                    w2eButtonPulsation = splitParams[17].toInt()
                    Logger.d( "Feature:", "RVAfterReward: Runtime: mpEligibleDiff $mpEligibleDiff" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: mpPayerFlag $mpPayerFlag" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: engagementDays $engagementDays" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: w2eEligibility $w2eEligibility" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: bonusRewardMultipliers $bonusRewardMultipliers" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: bonusNeedleSpeed $bonusNeedleSpeed" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: dailyPopupGrantLimit $dailyPopupGrantLimit" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: uiMeterSwitch $uiMeterSwitch" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: uiWatchButtonSwitch $uiWatchButtonSwitch" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: popupGapPuzzle $popupGapPuzzle" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: wabEligibleDiff $wabEligibleDiff" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: wabPayerFlag $wabPayerFlag" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: crossDelay $crossDelay" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: onlyButtonClose $onlyButtonClose" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: minDiffCrossDelay $minDiffCrossDelay" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: delayEnablePayerFlag $delayEnablePayerFlag" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: coinGrantAnimation $coinGrantAnimation" )
                    Logger.d( "Feature:", "RVAfterReward: Runtime: w2eButtonPulsation $w2eButtonPulsation" )
                    return true
                }
            }
        }
        catch (exception : Exception)
        {
            Logger.e( "Feature:", "RVAfterReward: Exception while reading the runtimes", exception )
        }
        return false
    }
}
