/*
 * Parses a colon-separated pricing runtime into five lists, checks them and reorders the pack
 * lists by position. loadRuntimes splits each part and converts it to numbers, then hands off to
 * checkAndSortRuntimes. That method rejects lists of mismatched length or lists holding -1, then
 * rebuilds the four pack lists sorted together. The lists can be read from outside but are only
 * replaced here, and toString joins them back with colons for the health report.
 */
package `in`.mellavo.admon.feature.noAdsPricing

import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class NoAdsPricingRuntime {

    /**
     * Holds one pack's fields together so the four lists can be sorted as a unit without losing
     * their index alignment.
     */
    data class NoAdsPackData(
        val pos: Int,
        val duration: Int,
        val coins: Int,
        val price: Double
    )

    var noAdsPackPos: List<Int> = listOf()
        private set
    var noAdsPackDuration: List<Int> = listOf()
        private set
    var noAdsPackCoins: List<Int> = listOf()
        private set
    var noAdsPackPrice: List<Double> = listOf()
        private set
    var noAdsPopupSwitch: List<Int> = listOf()
        private set

    /**
     * noAdsPopupSwitch is not part of the length or -1 checks, and it keeps its parsed order.
     */
    private fun checkAndSortRuntimes() : Boolean{
        val listSize = noAdsPackPos.size
        if(noAdsPackDuration.size != listSize
            || noAdsPackCoins.size != listSize
            || noAdsPackPrice.size != listSize ){
            return false
        }
        else if(noAdsPackPos.find{
                it == -1
            } != null){
            return false
        }
        else if(noAdsPackDuration.find{
                it == -1
            } != null){
            return false
        }
        else if(noAdsPackCoins.find{
                it == -1
            } != null){
            return false
        }
        else if(noAdsPackPrice.find{
                it == -1.0
            } != null){
            return false
        }
        else {
            try{
                val allData = ArrayList<NoAdsPackData>()
                for (i in noAdsPackPos.indices){
                    allData.add(NoAdsPackData(noAdsPackPos[i], noAdsPackDuration[i], noAdsPackCoins[i], noAdsPackPrice[i]))
                }
                // sortedBy is stable, so packs that share a position keep their parsed order; for
                // example, pos [3,1,2] with durations [7,30,90] becomes pos [1,2,3] with durations
                // [30,90,7].
                val sorted = allData.sortedBy { it.pos }
                noAdsPackPos = sorted.map { it.pos }
                noAdsPackDuration = sorted.map { it.duration }
                noAdsPackCoins = sorted.map { it.coins }
                noAdsPackPrice = sorted.map { it.price }
            }
            catch (e : Exception){
                Logger.e("Feature:", "noAdsPricing: exception while parsing runtimes $e")
                return false
            }
            return true
        }
    }

    fun loadRuntimes(runtimeString: String): Boolean {
        if(!MediationUtil.isValidString(runtimeString)){
            return false
        }

        /*
        noAdsPackPos:noAdsPackDuration:noAdsPackCoins:noAdsPackPrice:noAdsPopupSwitch

        each part is a "_" separated list of numbers
        length of each pack array in the runtime should match
        no value may be -1
         */
        try {
            val runtimeList = runtimeString.split(":")
            // A runtime with fewer than five parts is rejected, and any parts after the fifth are
            // ignored.
            if(runtimeList.size < 5){
                Logger.d("Feature:", "noAdsPricing: runtime length less ${runtimeList.size}")
                return false
            }

            noAdsPackPos = runtimeList[0].split("_").map { it.toInt() }
            noAdsPackDuration = runtimeList[1].split("_").map { it.toInt() }
            noAdsPackCoins = runtimeList[2].split("_").map { it.toInt() }
            noAdsPackPrice = runtimeList[3].split("_").map { it.toDouble() }
            noAdsPopupSwitch = runtimeList[4].split("_").map { it.toInt() }

            Logger.d("Feature:", "noAdsPricing: noAdsPackPos: $noAdsPackPos")
            Logger.d("Feature:", "noAdsPricing: noAdsPackDuration $noAdsPackDuration")
            Logger.d("Feature:", "noAdsPricing: noAdsPackCoins $noAdsPackCoins")
            Logger.d("Feature:", "noAdsPricing: noAdsPackPrice $noAdsPackPrice")
            Logger.d("Feature:", "noAdsPricing: noAdsPopupSwitch $noAdsPopupSwitch")

            // The fields are already overwritten at this point, so if validation returns false the
            // rejected lists stay in place.
            return checkAndSortRuntimes()
        }
        catch (e : Exception){
            Logger.e("Feature:", "noAdsPricing: exception in parsing runtimes $e")
            return false
        }
    }

    override fun toString() = "$noAdsPackPos:$noAdsPackDuration:$noAdsPackCoins:$noAdsPackPrice:$noAdsPopupSwitch"

}
