/*
 * Rewarded banner setup that adds banner and unmute-prompt settings to the shared countdown and
 * report views.
 */
package com.evtavio.sdk.data.models

class RewardedBannerAdConfiguration(
    banner: BannerConfiguration,
    unmutePrompt: UnmutePromptConfiguration,
    countdownConfiguration: CountdownConfiguration,
    reportAdConfiguration: ReportAdConfiguration
) : AdConfiguration(countdownConfiguration, reportAdConfiguration) {

    /**
     * Constructor arguments become reassignable properties, so the banner or prompt can be
     * replaced later.
     */
    var bannerConfiguration: BannerConfiguration = banner
    var unmutePrompt: UnmutePromptConfiguration = unmutePrompt
}
