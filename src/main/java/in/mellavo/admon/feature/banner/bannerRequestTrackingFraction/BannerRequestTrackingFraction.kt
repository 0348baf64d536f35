package `in`.mellavo.admon.feature.banner.bannerRequestTrackingFraction

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * Holds this user's banner request tracking draw. The draw is stored in applicationData, so it
 * survives across sessions until the fraction changes.
 */
class BannerRequestTrackingFraction : FeatureInterface {

    /*
    trackingFraction is the share of users for whom banner request
    tracking is fired.
    trackingFraction values expected:
    0.0: no user is tracked
    0.05: tracking for only 5%
    0.95: tracking for the 95% users and 5% untracked
    1: track for all the users
     */

    private var trackingFraction = 0.0

    override suspend fun initialize(){
        Logger.d("Mediation: Max: Feature:", "BannerRequestTrackingFraction: initialize")
        // If the runtime is missing or unparsable, no draw is made and the stored flag stays as it
        // was.
        if(!loadRuntime())return
        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val runtimeConfig = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion,"admon_banner_request_tracking_fraction")
        if(!MediationUtil.isValidString(runtimeConfig)) return false;

        return try {
            trackingFraction = runtimeConfig.toDouble();
            Logger.d("Mediation: Max: Feature:", "BannerRequestTrackingFraction: Runtime: trackingFraction ${trackingFraction}")
            true;
        } catch (e: Exception){
            Logger.e("Mediation: Max: Feature:","BannerRequestTrackingFraction: Could not parse runtime",e)
            false;
        }
    }

    fun shouldFireTracking(): Boolean{
        val admonInstance = AdmonMediation.getInstance();
        val applicationData=admonInstance.applicationData
        // Only a flag of 1 fires. Both -1 (never drawn) and 0 mean no tracking.
        return applicationData.bannerRequestTrackingFlag==1;
    }

    override suspend fun updateEligibility() {
        val admonInstance = AdmonMediation.getInstance()
        val applicationData = admonInstance.applicationData
        /*
         A new draw is made while the flag is still -1
         or when the tracking fraction has changed
        */
        Logger.d("Mediation: Max: Feature:", "BannerRequestTrackingFraction: updateEligibilityForTracking: flag - ${applicationData.bannerRequestTrackingFlag}")
        // Skipping here keeps one stable draw per user. The comparison is exact, so any change in
        // the runtime value forces a redraw.
        if (applicationData.bannerRequestTrackingFlag != -1 && trackingFraction==applicationData.bannerRequestTrackingFraction)
            return;
        // Stored before the draw, so the next call sees a matching fraction and keeps this flag.
        applicationData.bannerRequestTrackingFraction = trackingFraction
        // Picks one of 101 values from 0.00 to 1.00 in steps of 0.01.
        val randomNum = (0..100).random().toDouble()/100 // 0 - 1 generator
        var flag = 0
        // The draw can be exactly 0.00, so the fraction > 0 check keeps a fraction of 0 from ever
        // setting the flag. For example, with 0.05 the draws 0.00 through 0.05 set it.
        if(trackingFraction>0 && randomNum<=trackingFraction)
            flag = 1;
        Logger.d("Mediation: Max: Feature:", "BannerRequestTrackingFraction: updateEligibilityForTracking: updated flag - ${flag==1}")
        applicationData.bannerRequestTrackingFlag=flag
        return
    }

}
