/*
 * Mutable holder of ad-view state: flags for the ad type being viewed, last view, show and close
 * times, request counts, and current and previous session counters. Everything starts at false,
 * zero or an empty string. No logic here, so callers make every update.
 */
package `in`.mellavo.admon.data

class AdDataField {
    var isAppOpenView = false
    var isInterstitialView = false
    var isRewardedVideoView = false
    /**
     * All timestamps and elapsed values are Long and stay 0 until a caller sets them.
     */
    var lastAdViewTime: Long = 0
    var lastAdViewName = ""
    var lastInterstitialShowTime: Long = 0
    var lastRewardedVideoShowTime: Long = 0
    var lastAudioViewTime: Long = 0
    var lastInterstitialCloseTime: Long = 0
    var lastRewardedVideoCloseTime: Long = 0
    var lastAudioCloseTime: Long = 0
    var lastAudioCloseTimestamp: Long = 0
    var itViewCallFromMainPuzzle = false
    var rewardedVideoGameViewRequestCount = 0
    var interstitialGameViewRequestCount = 0
    var capRVCount = 0
    var sessionRVWatched = 0
    var sessionCoinGranted = 0
    var sessionRVCapHit = 0
    var prevSessionRVWatched = 0
    var prevSessionCoinGranted = 0
    var prevSessionRVCapHit = 0
    var timeSinceLastAO = 0L
    var timeSinceLastRV = 0L
    var timeSinceLastIT = 0L
    var timeSinceLastAudio = 0L
    var timeSinceLastMP = 0L
    var timeSinceLastSTA = 0L
}
