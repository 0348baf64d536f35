package `in`.mellavo.admon.callbacks

/**
 * Only showAdOnInactivityToaster and showScreenTransitionAdBreakScreen lack default bodies, so
 * every implementer must provide both; the rest are optional.
 */
interface FeatureListeners {
    fun onW2eLadderSessionUpdated(data: String) {}
    fun onW2eLadderSaveNotificationData(notificationData: String) {}

    fun updateAutoSurfacingEligibilityForBrightSdk(data: String) {}

    fun onMysteryBoxSessionUpdated(data: String) {}

    fun onP2EITAdReady() {}

    /**
     * To show a toaster with the required message and update UI as per the uiSwitch value.
     * toasterTime = show toaster message duration.
     */
    fun showAdOnInactivityToaster(
        toasterTime: Int,
        uiSwitch: Int
    )

    fun rvCoolDownPayersData(data: String) {}

    fun rvAfterRewardData(data: String) {}

    fun showScreenTransitionAdBreakScreen(
        showCallDelay: Int,
        rewardVal: Int,
        gamePlacementName: String
    )
}
