package `in`.mellavo.admon.feature.customAdapter.config

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.tracking.TrackingManager

// Placement info consists of networkName, placementID, cpm separated by ::. for e.g.: vungle::placementID::0.5
class PlacementInfo(placementInfo: String) {

    var networkName = ""
        private set

    var placementId = ""
        private set

    var cpm = 0.0
        private set

    // Format for placementInfo: networkName::placementId::cpm
    init {
        // For example, "vungle::123::0.5" splits into three parts, giving cpm 0.5. "vungle::::0.5"
        // also has three parts, with an empty placementId.
        val placementInfoList = placementInfo.split("::")
        // Placement info config is wrong if doesn't have 3 elements. Eg. vungle::123, or vungle::123::0.3::123 - all are invalid info
        if (placementInfoList.size != 3) {
            networkName = ""
            placementId = ""
            // A wrong part count gives cpm -1.0 and a tracking event, while an unparsable cpm
            // gives 0.0 and a logged exception.
            cpm = -1.0
            TrackingManager.instance.track("ad_tracking_dev","ps_custom_adapter","incorrect_placement_info",placementInfo,"","","")
        } else {
            try {
                networkName = placementInfoList[0]
                placementId = placementInfoList[1]
                // A cpm such as "abc" throws here, and networkName and placementId are reset too.
                cpm = placementInfoList[2].toDouble()
            } catch(e : Exception) {
                networkName = ""
                placementId = ""
                cpm = 0.0
                val exceptionMessage = "mediation log: max: customAdapter: error in reading the placementInfo for $placementInfo and error is: $e"
                AdmonMediation.instance.admonConfig.logException(Exception(exceptionMessage))
            }
        }
    }
}
