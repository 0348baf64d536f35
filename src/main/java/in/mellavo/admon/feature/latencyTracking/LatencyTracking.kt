/*
 * Sends ad-load latency events through TrackingManager.trackLatency, but only after initialize has
 * found a nonzero "admon_latency_api" experiment variant. Until initialize enables it, both send
 * methods return without tracking. Each load outcome produces two events with type
 * "ad_tracking_max_l", keyed by "adType@waterfallName". The first event carries the test name and
 * latency figures. The second carries network info or responses.
 */
package `in`.mellavo.admon.feature.latencyTracking

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.mediation.max.MaxErrorInfo
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.tracking.TrackingManager

class LatencyTracking {
    private var isFeatureEnabled : Boolean = false

    fun initialize(){
        Logger.d("Feature:", "LatencyTracking: initialize")
        //any variant other than 0 enables the feature
        val latencyTrackingExperiment =
            AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_latency_api")
        if (latencyTrackingExperiment != 0) {
            isFeatureEnabled = true
            Logger.d("Feature:", "LatencyTracking: feature enabled")
        } else {
            return
        }
    }

    /**
     * For a failed load, null fields become empty strings, the loaded-latency slot is "-1" and the
     * network slot is left empty.
     */
    fun sendAdLoadFailedTracking(adUnit : AdUnit, adError: MaxErrorInfo){
        if(!isFeatureEnabled()) return;
        val type = adUnit.trackAdType
        val waterfallName = adError.waterfallName
        val event_type = "ad_tracking_max_l";

        //latency tracking
        val waterfall_max_l = type +"@"+(waterfallName ?: "")
        TrackingManager.getInstance().trackLatency(event_type,waterfall_max_l,adError.waterfallTestName ?: "",adError.waterfallLatency ?: "","","-1",adUnit.adUnitId);
        TrackingManager.getInstance().trackLatency(event_type,waterfall_max_l,adError.waterfallNetworkInfo ?: "","","","",adUnit.adUnitId);
    }

    private fun isFeatureEnabled(): Boolean {
        return isFeatureEnabled;
    }

    /**
     * For a successful load, the network slot is "networkName@networkPlacement" and the ad's own
     * adUnitId is sent rather than the AdUnit's.
     */
    fun sendAdLoadedTracking(adUnit : AdUnit, ad: MaxAdInfo) {
        if(!isFeatureEnabled()) return;

        val type = adUnit.trackAdType
        val waterfallName = ad.waterfallName
        val event_type = "ad_tracking_max_l";

        //latency tracking
        val waterfall_max_l = type +"@"+waterfallName
        val adnetwork_waterfall = ad.networkName + "@"+ ad.networkPlacement
        TrackingManager.getInstance().trackLatency(event_type,waterfall_max_l,ad.waterfallTestName ?: "",ad.waterfallLatency ?: "",adnetwork_waterfall,ad.waterfallLoadedLatency ?: "",ad.adUnitId);
        TrackingManager.getInstance().trackLatency(event_type,waterfall_max_l,ad.waterfallNetworkResponses ?: "" ,"","","",ad.adUnitId);
    }
}
