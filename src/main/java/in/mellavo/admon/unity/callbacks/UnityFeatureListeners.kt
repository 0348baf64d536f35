/*
 * Feature callback interface whose methods all default to empty bodies, so an implementer
 * overrides only the events it needs.
 */
package `in`.mellavo.admon.unity.callbacks

@Suppress("EmptyMethod")
interface UnityFeatureListeners {

    fun showScreenTransitionAdBreakScreen(
        showCallDelay: Int,
        rewardVal: Int,
        gamePlacementName: String
    ) {
    }

    /**
     * Data arrives as one String per call, and nothing here parses it.
     */
    fun rvCoolDownPayersData(data: String) {}

    fun rvAfterRewardData(data: String) {}

    fun showAdOnInactivityToaster(toasterTime: Int, uiSwitch: Int) {}

    fun onMysteryBoxSessionUpdated(data: String) {}

    fun onP2EITAdReady() {}

    fun onW2eLadderSessionUpdated(data: String) {}

    fun onW2eLadderSaveNotificationData(notificationData: String) {}

    fun updateAutoSurfacingEligibilityForBrightSdk(data: String) {}

}
