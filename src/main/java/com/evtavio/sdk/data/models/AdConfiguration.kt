/*
 * Abstract base that holds the countdown and report-ad views shared by the banner ad
 * configurations.
 */
package com.evtavio.sdk.data.models

abstract class AdConfiguration(
    var countdownConfiguration: CountdownConfiguration,
    var reportAdConfiguration: ReportAdConfiguration
)
