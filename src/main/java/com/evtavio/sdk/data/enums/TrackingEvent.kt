package com.evtavio.sdk.data.enums

/** Ad events that are tracked; intValue is the index into entries that OpenMeasurementService reads. */
enum class TrackingEvent {
    Start,
    FirstQuartile,
    Midpoint,
    ThirdQuartile,
    Complete,
    Pause,
    Resume,
    Skip,
    Stopped,
    Cancel,
    Impression,
    BannerView,
    Clickthrough,
    Acknowledged,
    AttemptStart,
    Muted,
    Unmuted;

    val intValue: Int
        get() = ordinal
}
