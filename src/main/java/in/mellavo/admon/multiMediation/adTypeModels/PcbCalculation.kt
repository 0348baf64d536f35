/*
 * Computes a CPM ceiling and floor for a banner ad unit from the user's recent banner revenue and
 * writes them onto the unit, or clears both when the data or configuration does not allow a value.
 * calculateAndSetCeilFloor drives the flow. It fetches the latest N revenue values, with N chosen
 * by today's impression count, and derives a historic average CPM plus averaged high and low
 * percentile CPMs. It then picks a multiplier pair by how many ad unit names the banner controller
 * holds and combines everything into final values. Results go to the unit through setCeil and
 * setFloor and are then reported by trackCeilFloorApplied.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.placementController.bannerController.BannerCaching
import `in`.mellavo.admon.multiMediation.placementController.bannerController.BannerPriceCeiling
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Holds only the decision maker; every call re-reads runtime configuration and revenue history, so
 * nothing carries over between ad units.
 */
class PcbCalculation(private val decisionMaker: MultiMediationDecisionMaker) {

    /**
     * Every early exit and any exception end in applyNoCeilFloor; ceil and floor are written only
     * after a complete CalculationResult exists.
     */
    suspend fun calculateAndSetCeilFloor(adUnit: AdUnitBanner, bannerCaching: BannerCaching) {
        try {
            val percentileData = getRevenueAvgPercentile(bannerCaching)
            
            if (percentileData == null) {
                applyNoCeilFloor(adUnit)
                return
            }
            
            val pcbRuntimes = bannerCaching.bannerCachingRuntimes.getPcbRuntimes()
            // The bucket index comes from the count of ad unit names in the banner controller, not
            // from revenue, and it selects which entry of ceilMultipliers and floorMultipliers
            // applies.
            val bucketIndex = getBucketIndex(decisionMaker.bannerController.getSortedAdUnitNames().size, pcbRuntimes.adLoadBucket)
            
            val calculationResult = calculateFinalCeilFloorValues(percentileData, bucketIndex, pcbRuntimes)
            
            if (calculationResult == null) {
                applyNoCeilFloor(adUnit)
                return
            }
            
            // The historic average is passed as a string to both setters, so the unit records the
            // same userAvgCpmAtRequest twice.
            setCeil(adUnit, calculationResult.ceilType, calculationResult.effectiveCeilMultiplier, calculationResult.finalCeil, MediationUtil.toNonScientificString(percentileData.userHistoricAvg))
            setFloor(adUnit, calculationResult.floorType, calculationResult.effectiveFloorMultiplier, calculationResult.finalFloor, MediationUtil.toNonScientificString(percentileData.userHistoricAvg))
            
            // Tracking runs only after both values are set and is skipped on every fallback path.
            trackCeilFloorApplied(adUnit, calculationResult, percentileData, bucketIndex)
            
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "pcbCalculation: error in calculateAndSetCeilFloor", e)
            applyNoCeilFloor(adUnit)
        }
    }
    
    /**
     * Returns null when there are too few impressions or the average is 0.0 or the -1.0 error
     * marker, so percentiles are only computed on a non-empty list with nonzero total revenue.
     */
    private suspend fun getRevenueAvgPercentile(bannerCaching: BannerCaching): RevenuePercentileData? {
        val revenueValues = fetchRevenueData(bannerCaching)
        
        if (revenueValues == null) {
            Logger.d("MultiMediation:", "pcbCalculation: could not fetch revenue data or required imps not available, not setting ceil/floor")
            return null
        }
        
        val userHistoricAvg = calculateAvgHistoricCpm(revenueValues)
        
        if (userHistoricAvg == -1.0 || userHistoricAvg == 0.0) { // error in calculation or zero revenue
            Logger.d("MultiMediation:", "pcbCalculation: insufficient data for historic average, not setting ceil/floor")
            return null
        }
        
        val (ceilPercentile, floorPercentile) = calculateCeilFloorPercentileCpm(revenueValues)
        
        return RevenuePercentileData(
            userHistoricAvg = userHistoricAvg,
            avgCeilPercentileCpm = ceilPercentile,
            avgFloorPercentileCpm = floorPercentile
        )
    }
    
    /**
     * The list is accepted only when it holds at least the required count, so a user with a short
     * history gets no ceil or floor rather than one based on a few impressions. A required count
     * of 0 passes here, but the empty list then averages to 0.0 and is rejected upstream.
     */
    private suspend fun fetchRevenueData(bannerCaching: BannerCaching, mediationSource: Int = -1): List<Double>? {
        return try {
            val pcbRuntimes = bannerCaching.bannerCachingRuntimes.getPcbRuntimes()
            val requiredImpressions = getImpressionCountForBucket(pcbRuntimes)
            
            if (requiredImpressions == -1) {
                Logger.d("MultiMediation:", "pcbCalculation: impression bucket configuration invalid")
                return null
            }
            
            Logger.d("MultiMediation:", "pcbCalculation: fetching $requiredImpressions impressions from database")
            
            val historicalClient = AdmonMediation.instance.featureController.historicalClient
            val revenueValues = historicalClient.getRevenueLatestNImps(MediationConstants.AD_TYPE_BANNER, requiredImpressions, -1, mediationSource)
            
            if (revenueValues.size >= requiredImpressions) {
                return revenueValues
            } else {
                Logger.d("MultiMediation:", "pcbCalculation: insufficient impressions - got ${revenueValues.size}, needed $requiredImpressions")
                return null
            }
            
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "pcbCalculation: error fetching revenue data", e)
            null
        }
    }
    
    /**
     * Bucket strings have the form "minImpressions_historicCount", and the loop assumes ascending
     * minimums because it stops at the first minimum above today's count. Example: ["0_50",
     * "100_200", "500_400"] with 150 impressions today gives 200, and with 600 impressions it
     * gives 400. Malformed entries are skipped. If no minimum is reached, -1 is returned and the
     * caller treats the configuration as invalid.
     */
    private suspend fun getImpressionCountForBucket(pcbRuntimes: BannerPriceCeiling): Int {
        return try {
            val bannerAdModel = decisionMaker.bannerAdModel
            val todayImpressions = bannerAdModel.getTodayBannerImpressions()
            
            // A count of -1 means banner impressions are not initialized; it is passed on as the
            // same invalid marker.
            if (todayImpressions == -1) {
                Logger.d("MultiMediation:", "pcbCalculation: Banner impressions not initialized")
                return -1
            }
            
            Logger.d("MultiMediation:", "pcbCalculation: Today's impressions: $todayImpressions")
            
            // Find the appropriate bucket based on today's impressions
            var requiredImpressions = -1
            
            for (bucketStr in pcbRuntimes.bannerImpsForBucket) {
                val parts = bucketStr.split("_")
                if (parts.size != 2) continue
                
                val minImpressions = parts[0].toIntOrNull() ?: continue
                val historicCount = parts[1].toIntOrNull() ?: continue
                
                if (todayImpressions >= minImpressions) {
                    requiredImpressions = historicCount
                } else {
                    break
                }
            }
            
            Logger.d("MultiMediation:", "pcbCalculation: Using $requiredImpressions historical impressions for bucket")
            requiredImpressions
            
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "pcbCalculation: Error getting impression count", e)
            -1
        }
    }
    
    /**
     * Treats each value as the revenue of one impression, so sum times 1000 over the count is the
     * CPM. Example: [0.001, 0.003] gives 0.004 × 1000 / 2 = 2.0. Empty input returns 0.0 and any
     * exception returns -1.0; the caller rejects both.
     */
    private fun calculateAvgHistoricCpm(revenueValues: List<Double>): Double {
        return try {
            if (revenueValues.isEmpty()) {
                0.0
            } else {
                val avgCpm = revenueValues.sum() * 1000 / revenueValues.size
                
                Logger.d("MultiMediation:", "pcbCalculation: historic average CPM: $avgCpm (from ${revenueValues.size} impressions)")
                avgCpm
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "pcbCalculation: error calculating historic CPM", e)
            -1.0
        }
    }
    
    /**
     * Each bound averages three neighbouring percentiles, 80/85/90 for the ceil and 9/10/11 for
     * the floor, so a single rank does not set it alone. Results are scaled by 1000 to match the
     * CPM units of the historic average. On an exception both come back as -1.0.
     */
    private fun calculateCeilFloorPercentileCpm(revenueValues: List<Double>): Pair<Double, Double> {
        return try {
            val sortedRevenues = revenueValues.sorted()
            
            // Calculate ceiling percentiles (80, 85, 90)
            val ceilPercentile80 = calculatePercentile(sortedRevenues, 80.0)
            val ceilPercentile85 = calculatePercentile(sortedRevenues, 85.0)
            val ceilPercentile90 = calculatePercentile(sortedRevenues, 90.0)
            val avgCeilCpm = ((ceilPercentile80 + ceilPercentile85 + ceilPercentile90) / 3) * 1000
            
            Logger.d("MultiMediation:", "pcbCalculation: ceil percentiles - 80th: ${ceilPercentile80 * 1000}, 85th: ${ceilPercentile85 * 1000}, 90th: ${ceilPercentile90 * 1000}, avg: $avgCeilCpm")
            
            // Calculate floor percentiles (9, 10, 11)
            val floorPercentile9 = calculatePercentile(sortedRevenues, 9.0)
            val floorPercentile10 = calculatePercentile(sortedRevenues, 10.0)
            val floorPercentile11 = calculatePercentile(sortedRevenues, 11.0)
            val avgFloorCpm = ((floorPercentile9 + floorPercentile10 + floorPercentile11) / 3) * 1000
            
            Logger.d("MultiMediation:", "pcbCalculation: floor percentiles - 9th: ${floorPercentile9 * 1000}, 10th: ${floorPercentile10 * 1000}, 11th: ${floorPercentile11 * 1000}, avg: $avgFloorCpm")
    
            Pair(avgCeilCpm, avgFloorCpm)
            
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "pcbCalculation: error calculating percentiles", e)
            Pair(-1.0, -1.0)
        }
    }
    
    /**
     * Finds index = floor(p/100 × n) and returns the element at index-1, or element 0 when index
     * is 0. Example with 20 values: for the 85th percentile, floor(17) gives the 17th smallest
     * value at position 16; for the 9th, floor(1.8) = 1 gives position 0. For p between 0 and 100
     * the position stays inside the list.
     */
    private fun calculatePercentile(sortedRevenues: List<Double>, percentile: Double): Double {
        return try {
            if (sortedRevenues.isEmpty()) return 0.0
            val index = floor((percentile / 100.0) * sortedRevenues.size).toInt()
            if (index == 0) return sortedRevenues[index]
           
            sortedRevenues[index-1]
            
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "exception in adJsonDownloader", e)
            0.0
        }
    }
    
    /**
     * Scans thresholds from the last index down and returns the first one numLoadedAds reaches,
     * which is the highest qualifying index when thresholds ascend. Example: [0, 2, 4] with 3
     * loaded gives 1. An empty list, or a count below every threshold, gives 0.
     */
    private fun getBucketIndex(numLoadedAds: Int, adLoadBucket: List<Int>): Int {
        for (i in adLoadBucket.indices.reversed()) {
            if (numLoadedAds >= adLoadBucket[i]) {
                Logger.d("MultiMediation:", "pcbCalculation: numLoadedAds $numLoadedAds falls in bucket $i")
                return i
            }
        }
        Logger.d("MultiMediation:", "pcbCalculation: numLoadedAds $numLoadedAds falls in bucket 0")
        return 0
    }
    
    private fun calculateFinalCeilFloorValues(
        revenuePercentileData: RevenuePercentileData,
        bucketIndex: Int,
        pcbRuntimes: BannerPriceCeiling
    ): CalculationResult? {
        
        // The bucket index must exist in both multiplier lists; a shorter list disables ceil and
        // floor instead of throwing.
        if (pcbRuntimes.ceilMultipliers.isEmpty() || pcbRuntimes.floorMultipliers.isEmpty() || 
            bucketIndex >= pcbRuntimes.ceilMultipliers.size || bucketIndex >= pcbRuntimes.floorMultipliers.size) {
            Logger.d("MultiMediation:", "pcbCalculation: no multipliers available")
            return null
        }
        
        // Each entry is "historicMultiplier_percentileMultiplier", where the first part scales the
        // user average and the second scales the percentile average; exactly two parts are
        // required.
        val ceilMultStr = pcbRuntimes.ceilMultipliers[bucketIndex].split("_")
        val floorMultStr = pcbRuntimes.floorMultipliers[bucketIndex].split("_")
        
        if (ceilMultStr.size != 2 || floorMultStr.size != 2) {
            Logger.d("MultiMediation:", "pcbCalculation: invalid multiplier format")
            return null
        }
    
        return calculateMultiplierBasedValues(revenuePercentileData, ceilMultStr, floorMultStr, pcbRuntimes)
    }

    private fun calculateMultiplierBasedValues(
        revenuePercentileData: RevenuePercentileData,
        currCeilMultiplier: List<String>,
        currFloorMultiplier: List<String>,
        pcbRuntimes: BannerPriceCeiling
    ): CalculationResult {
        // An unparsable half falls back to 1.0, so that term uses the raw average rather than
        // failing the whole calculation.
        val ceilMultiplier1 = currCeilMultiplier[0].toDoubleOrNull() ?: 1.0
        val ceilMultiplier2 = currCeilMultiplier[1].toDoubleOrNull() ?: 1.0
        val floorMultiplier1 = currFloorMultiplier[0].toDoubleOrNull() ?: 1.0
        val floorMultiplier2 = currFloorMultiplier[1].toDoubleOrNull() ?: 1.0
        
        // Calculate ceil values
        val historicCeil = revenuePercentileData.userHistoricAvg * ceilMultiplier1
        val percentileCeil = revenuePercentileData.avgCeilPercentileCpm * ceilMultiplier2
        // The ceil takes the larger candidate and the floor the smaller, so each bound is the
        // looser of its two estimates.
        val calculatedCeil = max(historicCeil, percentileCeil)
        
        // Calculate floor values
        val historicFloor = revenuePercentileData.userHistoricAvg * floorMultiplier1
        val percentileFloor = revenuePercentileData.avgFloorPercentileCpm * floorMultiplier2
        val calculatedFloor = min(historicFloor, percentileFloor)
        
        Logger.d("MultiMediation:", "pcbCalculation: ceil calculations - userAvg*$ceilMultiplier1=$historicCeil, percentileAvg*$ceilMultiplier2=$percentileCeil, max=$calculatedCeil")
        Logger.d("MultiMediation:", "pcbCalculation: floor calculations - userAvg*$floorMultiplier1=$historicFloor, floorPercentileAvg*$floorMultiplier2=$percentileFloor, min=$calculatedFloor")
        
        // Apply min/max constraints
        val finalCeil = max(calculatedCeil, pcbRuntimes.minCpmCeil)
        val finalFloor = min(calculatedFloor, pcbRuntimes.maxCpmFloor)

        // The type labels the source of the final value. When it equals the clamp value, including
        // an exact tie, the multiplier is reported as 0.0. Otherwise ties between the two
        // candidates go to multiplier 1. The example above yields ceil_multiplier_2 with 1.2 and
        // floor_multiplier_2 with 1.0.
        val ceilData = if (finalCeil == pcbRuntimes.minCpmCeil) "min_ceil" to 0.0
                      else if (historicCeil >= percentileCeil) {
                          "ceil_multiplier_1" to ceilMultiplier1
                      } else {
                          "ceil_multiplier_2" to ceilMultiplier2
                      }
        
        val floorData = if (finalFloor == pcbRuntimes.maxCpmFloor) {"max_floor" to 0.0} 
                        else if (historicFloor <= percentileFloor) {"floor_multiplier_1" to floorMultiplier1} 
                            else {"floor_multiplier_2" to floorMultiplier2}
        
        return CalculationResult(
            finalCeil = finalCeil,
            finalFloor = finalFloor,
            ceilType = ceilData.first,
            floorType = floorData.first,
            effectiveCeilMultiplier = ceilData.second,
            effectiveFloorMultiplier = floorData.second,
            ceilCalc1 = historicCeil,
            ceilCalc2 = percentileCeil,
            floorCalc1 = historicFloor,
            floorCalc2 = percentileFloor
        )
    }
    

    /**
     * Numbers are written through toNonScientificString, so the unit stores plain decimal strings
     * rather than exponent notation.
     */
    private fun setCeil(adUnitModel: AdUnitBanner, ceilType: String, effectiveMultiplier: Double, finalCeil: Double, userAvgCpm: String) {
        adUnitModel.setCeilType(ceilType)
        adUnitModel.setCpmCeilMultiplier(MediationUtil.toNonScientificString(effectiveMultiplier))
        adUnitModel.setCpmCeil(MediationUtil.toNonScientificString(finalCeil))
        adUnitModel.setUserAvgCpmAtRequest(userAvgCpm)
    }
    
    private fun setFloor(adUnitModel: AdUnitBanner, floorType: String, effectiveMultiplier: Double, finalFloor: Double, userAvgCpm: String) {
        adUnitModel.setFloorType(floorType)
        adUnitModel.setCpmFloorMultiplier(MediationUtil.toNonScientificString(effectiveMultiplier))
        adUnitModel.setCpmFloor(MediationUtil.toNonScientificString(finalFloor))
        adUnitModel.setUserAvgCpmAtRequest(userAvgCpm)
    }

    
    /**
     * Packs three "@"-joined groups. The first holds the ceil type, final ceil and its two
     * candidates, and the second holds the same for the floor. The third holds the historic
     * average, the ceil and floor percentile averages and the bucket index.
     */
    private fun trackCeilFloorApplied(adUnitModel: AdUnitBanner, calculationResult: CalculationResult, revenueData: RevenuePercentileData, bucketIndex: Int) {
        TrackingManager.instance.track(
            "debug",
            "price_ceiling_set",
            adUnitModel.name,
            "${calculationResult.ceilType}@${calculationResult.finalCeil}@${calculationResult.ceilCalc1}@${calculationResult.ceilCalc2}",
            "${calculationResult.floorType}@${calculationResult.finalFloor}@${calculationResult.floorCalc1}@${calculationResult.floorCalc2}",
            "${revenueData.userHistoricAvg}@${revenueData.avgCeilPercentileCpm}@${revenueData.avgFloorPercentileCpm}@$bucketIndex",
            adUnitModel.adUnitId
        )
    }
    
    /**
     * Shared fallback for every path in calculateAndSetCeilFloor that ends without a
     * CalculationResult, including exceptions.
     */
    private fun applyNoCeilFloor(adUnitModel: AdUnitBanner) {
        adUnitModel.setNoFloor(0.0)
        adUnitModel.setNoCeil()
    }
}
