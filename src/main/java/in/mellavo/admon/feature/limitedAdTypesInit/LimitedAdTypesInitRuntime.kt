/*
 * Parses a runtime config string into settings for the limited ad types feature, and keeps the
 * defaults until it finds a usable entry. loadRuntime walks entries separated by "##". Each entry
 * is a colon-separated list of at least eight fields, optionally followed by country-filter and
 * switch fields. The first entry that passes fills every field and ends the parse, and toString
 * writes the fields back out joined by colons.
 */
package `in`.mellavo.admon.feature.limitedAdTypesInit

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

class LimitedAdTypesInitRuntime {
    var dauDayWindow: Int = 7
    var crashDayDiff: List<Int> = listOf(0)
    var bannerRefreshRate: Int = 0
    var phase1Strength: Int = 0
    var revertWindow: List<Int> = listOf(0)
    var phaseMemoryWindow: List<Int> = listOf(0)
    var runPhaseMemoryWindowLogic: Int = 0
    private var trackingConsideration:Int = 0
    var runForMultiMediationSwitch: Int = 0

    fun loadRuntime(runtimeData: String): Boolean {
        Logger.d("Feature:","LimitedAdTypes: loadRuntime: runtimeData - $runtimeData")
        try {
            // forEachIndexed is inline, so the return true below leaves loadRuntime itself. The
            // first entry with eight or more fields that passes the country check wins, and later
            // entries are never read. Shorter entries are skipped.
            runtimeData.split("##").forEachIndexed { _, runtimeList ->
                val temp = runtimeList.split(':')
                if(temp.size >= 8) {
                    //country setting
                    if(temp.size >= 10){
                        val cachedCountryCode = AdmonMediation.getInstance().getApplicationData().cachedCountryCode
                        val countryList = temp[8].split('_')
                        if(countryList.isNotEmpty() && !countryList.contains(cachedCountryCode)){
                            return@forEachIndexed
                        }
                        runForMultiMediationSwitch = temp[9].toInt()

                    }else if(temp.size >= 9){
                        runForMultiMediationSwitch = temp[8].toInt()
                    }

                    //normal flow
                    dauDayWindow = temp[0].toInt()
                    crashDayDiff = temp[1].split("_").map { it.toInt()}
                    bannerRefreshRate = temp[2].toInt()
                    phase1Strength = temp[3].toInt()
                    // A 0 is put in front of the parsed values, so "3_5" gives [0, 3, 5].
                    // crashDayDiff gets no such prefix.
                    revertWindow = listOf(0) + temp[4].split("_").map { it.toInt() }
                    phaseMemoryWindow = listOf(0) + temp[5].split("_").map { it.toInt() }
                    runPhaseMemoryWindowLogic = temp[6].toInt()
                    trackingConsideration = temp[7].toInt()

                    Logger.d("Feature:","LimitedAdTypes: dauDayWindow $dauDayWindow")
                    Logger.d("Feature:","LimitedAdTypes: crashDayDiff $crashDayDiff")
                    Logger.d("Feature:","LimitedAdTypes: bannerRefreshRate $bannerRefreshRate")
                    Logger.d("Feature:","LimitedAdTypes: phase1Strength $phase1Strength")
                    Logger.d("Feature:","LimitedAdTypes: revertWindow $revertWindow")
                    Logger.d("Feature:","LimitedAdTypes: phaseMemoryWindow $phaseMemoryWindow")
                    Logger.d("Feature:","LimitedAdTypes: runPhaseMemoryWindowLogic $runPhaseMemoryWindowLogic")
                    Logger.d("Feature:","LimitedAdTypes: trackingConsideration $trackingConsideration")
                    Logger.d("Feature:","LimitedAdTypes: runForMultiMediationSwitch $runForMultiMediationSwitch")
                    return true
                }
            }

        } catch (e: Exception) {
            Logger.e("Feature:", "LimitedAdTypes: Could not parse runtime", e)
        }
        return false
    }

    override fun toString(): String {
        return "$dauDayWindow:$crashDayDiff:$bannerRefreshRate:$phase1Strength:$revertWindow:$phaseMemoryWindow:$runPhaseMemoryWindowLogic:$trackingConsideration:$runForMultiMediationSwitch"
    }
}
