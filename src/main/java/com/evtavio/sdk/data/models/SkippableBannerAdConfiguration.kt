/*
 * Skippable banner setup that adds banner settings plus skip, mute and unmute controls to the
 * shared countdown and report views.
 */
package com.evtavio.sdk.data.models

import android.view.View

class SkippableBannerAdConfiguration(
    banner: BannerConfiguration,
    countdownConfiguration: CountdownConfiguration,
    reportAdConfiguration: ReportAdConfiguration,
    skipButton: View,
    muteButton: View,
    unmuteButton: View
) : AdConfiguration(countdownConfiguration, reportAdConfiguration) {

    /**
     * Each constructor argument becomes a reassignable property, so any control view can be
     * swapped after construction.
     */
    var bannerConfiguration: BannerConfiguration = banner
    var skipButton: View = skipButton
    var muteButton: View = muteButton
    var unmuteButton: View = unmuteButton
}
