/*
 * Decides on a repeating timer whether an audio ad may be shown and then starts the show. Each
 * check re-evaluates every blocking condition and records each one as a bit in triggerState and as
 * a slot in two fixed-size arrays. If any condition blocks the show, it reports the reasons.
 * Otherwise it shows an optional countdown toaster, schedules the show for after the countdown
 * plus half a second, and schedules a view-fail report five seconds after that if nothing began
 * playing. The network is chosen by whether caching is on, whether the mediated layer is eligible,
 * device volume and CPM. setPlacementNamePlaying, afterAudioAdView, afterAudioAdClose and
 * handleViewFail clear the in-progress flag and update the per-puzzle counters that the next check
 * reads.
 */
package `in`.mellavo.admon.audioMediation.audio

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AudioPlatform
import `in`.mellavo.admon.getAudioPlatform
import `in`.mellavo.admon.audioMediation.audio.evtaVio.EvtaVioController
import `in`.mellavo.admon.audioMediation.audio.feature.AudioFeatureController
import `in`.mellavo.admon.audioMediation.audio.oblatec.OblatecController
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.constants.TrackConstants
import `in`.mellavo.admon.data.AudioMediationData
import `in`.mellavo.admon.multiMediation.audio.evtaVioAds.EvtaVioAds
import `in`.mellavo.admon.multiMediation.audio.oblatec.OblatecAds
import `in`.mellavo.admon.multiMediation.placementController.audioController.AudioAdsCaching
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.GameSpecificUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonObject

/**
 * Drives audio ad surfacing: a repeating check decides whether an ad may be shown, records why it
 * may not, and hands the show to the caching controller, the mediated EvtaVio/Oblatec layer or
 * Oblatec alone.
 */
class AudioController {
  val audioPlatform: AudioPlatform = getAudioPlatform()

  val audioFeatureController: AudioFeatureController = AudioFeatureController()

  val evtaVioController: EvtaVioController = EvtaVioController(this)

  private var job: Job? = null

  /**
   * Set by initialize while a UID token is awaited; nothing in this class reads or clears it.
   */
  var isOblatecSdkInitPending: Boolean = false

  val oblatecController: OblatecController = OblatecController(this)

  /**
   * Set true only by updateAdsEligibility. It is cleared there when surfacing is ineligible, or by
   * canShowAudioAds when the payer or no-ads check fails. Once false, the next periodic check
   * stops the timer.
   */
  private var audioAdsEnabled: Boolean = false

  /**
   * Empty means nothing is playing, and "skipped" is treated the same way by the trigger and
   * screen checks. Any other value is compared against "evtavio" and "oblatec" to route close and
   * lifecycle calls. The JvmName keeps the generated property setter from clashing with the
   * explicit setPlacementNamePlaying method, which has the same JVM signature.
   */
  @set:JvmName("setPlacementNamePlayingProp")
  var placementNamePlaying: String = ""

  /**
   * Only stored by initialize when eligibility is deferred; not read in this class.
   */
  var consentStatus: Boolean = false

  /**
   * -1 means no variant. Set by onScreenChange, reset by resetAudioAdsParams, and preferred by
   * getFinalLogoPosition over the word-cleared variant.
   */
  private var gridCellOverlapOnPuzzleClearVariant: Int = -1

  /**
   * -1 means no variant. Updated on screen change and word clear, and used by getFinalLogoPosition
   * as its last option.
   */
  private var gridCellOverlapOnWordClearedVariant: Int = -1

  /**
   * Recomputed on every check that passes the outer gate. The same value goes to the start
   * toaster, the networks' UI variant and the end toaster, so all three use one position.
   */
  private var finalLogoPosition: Int = -1

  /**
   * True from the moment a show is committed until a close, a view fail, a cancel, an exception or
   * a cleared placement name. While true, canShowAudioAds does nothing and records no fail
   * reasons.
   */
  private var audioAdShownAttemptInProgress: Boolean = false

  /**
   * Reset and set only inside isAdAvailable, so the check can report sound_check_failed instead of
   * ad_not_available.
   */
  private var isSoundCheckFailed: Boolean = false

  /**
   * Set from outside through setIsAudioAdCanceledByUser and cleared when a show is committed. It
   * is checked both before and after the countdown delay.
   */
  private var isAudioAdCancelledByUser: Boolean = false

  /**
   * Set true at the start of each check; every updateTriggerState call clears it, so one blocking
   * reason is enough to stop the show.
   */
  private var shouldShowAudioAd: Boolean = false

  /**
   * Armed when showAd takes the volume-passing CPM path and consumed once by
   * checkAndRetryOnViewFail, which allows at most one retry per arming.
   */
  private var shouldRetryOnEvtaVioLoadFail: Boolean = false

  // Bit set of the current trigger fail reasons, one bit per tracking priority
  private var triggerState: Int = 0

  /**
   * Fixes the length of both condition arrays, so every priority in the tracking map must be
   * between 0 and 11, or updateTriggerState indexes out of range.
   */
  private val triggerFailCaseLength: Int = 12

  /**
   * Holds 1 at each priority index whose reason fired in the current check. It is joined into the
   * fail tracking event.
   */
  private var pauseConditions: IntArray = IntArray(triggerFailCaseLength) { 0 }

  /**
   * Starts as nulls, but every check refills it with "0", so unfired slots report "0". Nulls would
   * be joined as empty strings.
   */
  private var pauseConditionsValue: Array<String?> = arrayOfNulls<String>(triggerFailCaseLength)

  private val triggerFailConditionSeparator: String = "_"

  /**
   * Matching is by substring: an entry counts if it contains the current screen name, so
   * "game_home" matches the screen "home". The empty-screen guard matters because every string
   * contains the empty string, and an empty name would otherwise match any configured screen.
   */
  internal fun canShowAudioAdOnScreen(): Boolean {
    if (AdmonMediation.instance.getApplicationData().screen.length != 0) {
      val audioTriggerScreens: Array<String> =
          AdmonMediation.instance.getAdmonConfig().getAudioTriggerScreens()

      for (screen in audioTriggerScreens) {
        if (screen.contains(AdmonMediation.instance.getApplicationData().screen)) {
          return true
        }
      }
    }

    return false
  }

  /**
   * Runs from the 10-second routine task. Every condition is evaluated even after one has failed,
   * so a single check can record several reasons for tracking.
   */
  private fun canShowAudioAds() {
    Logger.d("Audio:", "AudioController: canShowAudioAds 0")
    shouldShowAudioAd = true

    // Kept so the tracking step below can tell whether the set of reasons changed since the last
    // check.
    val previousTriggerState: Int = triggerState
    triggerState = 0
    // Both arrays are replaced rather than cleared, so a reason from the previous check never
    // carries over.
    pauseConditions = IntArray(triggerFailCaseLength) { 0 }

    pauseConditionsValue = Array<String?>(triggerFailCaseLength) { "0" }

    // Stopping here means only updateAdsEligibility or an activity resume can start the timer
    // again.
    if (!audioAdsEnabled) {
      stopTimer()
      return
    }

    Logger.d("Audio:", "AudioController: canShowAudioAds 1")
    // When this outer gate or the next one fails, the method returns without tracking and leaves
    // triggerState at zero. The next blocked check is then always compared against a zero previous
    // state.
    if (!audioAdShownAttemptInProgress && canShowAudioAdOnScreen()) {
      if (!AdmonMediation.instance.getApplicationData().appPause
          && (placementNamePlaying.length <= 0 || placementNamePlaying == "skipped")
          && !AdmonMediation.instance.getMediation().isAnyFullScreenAdPlaying()) {
        Logger.d("Audio:", "AudioController: canShowAudioAds 2")
        // This disables audio ads rather than only blocking this check, so the timer stops on the
        // next run.
        if (!FeatureUtil.isUserPayerFlagEligible(audioFeatureController.audioSurfacing.payerFlag)
            || AdmonMediation.instance.getFeatureController().historicalClient.userNoAdsStatus
        ) {
          audioAdsEnabled = false
          updateTriggerState("pnp_status", "1")
        }

        Logger.d("Audio:", "AudioController: canShowAudioAds 3")
        // Sound-off blocks only when the sound switch is disabled; with the switch enabled, muted
        // apps still pass.
        if (!audioFeatureController.audioSurfacing.isSoundSwitchEnabled
            && !AdmonMediation.instance.getApplicationData().appSoundStatus) {
          updateTriggerState("sound_not_on", "1")
        }

        Logger.d("Audio:", "AudioController: canShowAudioAds 4")
        // -1 means no usable logo position, which is reported as grid_cell_overlap.
        finalLogoPosition = getFinalLogoPosition()
        if (finalLogoPosition == -1) {
          updateTriggerState("grid_cell_overlap", "1")
        }

        Logger.d("Audio:", "AudioController: canShowAudioAds 5")
        // Blocks while a gap is pending and no ad has been seen on this puzzle. Example:
        // audioPuzzleGap 2 makes afterAudioAdView set the gap to 3. The next three
        // resetAudioAdsParams calls bring it to 2, 1 and 0, and each reset also zeroes the seen
        // count. The checks after the first two resets are blocked; after the third, the gap no
        // longer blocks.
        if (AdmonMediation.instance.getAudioMediation().audioMediationData!!.audioAdPuzzleGap
            > 0) {
          if (AdmonMediation.instance.getAudioMediation().audioMediationData!!.numAudioSeenOnAPuzzle
              <= 0) {
            updateTriggerState("puzzle_gap_limit", "" +
                AdmonMediation.instance.getAudioMediation().audioMediationData!!.audioAdPuzzleGap)
          }
        }

        Logger.d("Audio:", "AudioController: canShowAudioAds 6")
        // Index 0 is the audio ad, index 1 the interstitial and index 2 the rewarded ad. Both
        // lists need at least three entries, or the indexing below throws.
        val lastAdsSwitch: List<Int> = audioFeatureController.audioSurfacing.lastAdsSwitch

        val timeLastAds: List<Int> = audioFeatureController.audioSurfacing.timeLastAds

        val currentTimestamp: Long = MediationUtil.getCurrentTimestamp()
        // Longest remaining cooldown found so far
        var cooldownLeft: Long = 0L
        // Example: timeLastAds[0] = 30000, with the last audio close 10000 earlier. The remaining
        // time is 20000, which is reported as audio_ad_cooldown and becomes the longest cooldown
        // so far.
        if (lastAdsSwitch[0] == 1) {
          val lastAudioCloseTime: Long = AdmonMediation.instance.getApplicationData().lastAudioCloseTime

          val audioCooldown: Long = timeLastAds[0].toLong()
          val sinceAudioClose: Long = currentTimestamp - lastAudioCloseTime
          cooldownLeft = audioCooldown - sinceAudioClose
          if (sinceAudioClose <= timeLastAds[0] && cooldownLeft > 0L) {
            updateTriggerState("audio_ad_cooldown", "" + cooldownLeft)
          } else {
            // Zeroed when the audio cooldown has expired, so a negative remainder never hides a
            // later cooldown in the comparisons below.
            cooldownLeft = 0L
          }
        }

        if (lastAdsSwitch[1] == 1) {
          val lastInterstitialCloseTime: Long = AdmonMediation.instance.getApplicationData().lastInterstitialCloseTime

          val interstitialCooldown: Long = timeLastAds[1].toLong()
          val sinceInterstitialClose: Long = currentTimestamp - lastInterstitialCloseTime
          val interstitialCooldownLeft: Long = interstitialCooldown - sinceInterstitialClose
          // An interstitial cooldown is recorded only if it outlasts the one already found.
          // Example: audio left 20000 and interstitial left 15000, so only audio_ad_cooldown is
          // reported.
          if (sinceInterstitialClose <= timeLastAds[1] && interstitialCooldownLeft > cooldownLeft) {
            updateTriggerState("it_ad_cooldown", "" + interstitialCooldownLeft)
            cooldownLeft = interstitialCooldownLeft
          }
        }

        if (lastAdsSwitch[2] == 1) {
          val lastRewardedVideoCloseTime: Long = AdmonMediation.instance.getApplicationData().lastRewardedVideoCloseTime

          val rewardedCooldown: Long = timeLastAds[2].toLong()
          val sinceRewardedClose: Long = currentTimestamp - lastRewardedVideoCloseTime
          val rewardedCooldownLeft: Long = rewardedCooldown - sinceRewardedClose
          // The rewarded cooldown follows the same rule and must outlast both earlier remainders
          // to be recorded.
          if (sinceRewardedClose <= timeLastAds[2] && rewardedCooldownLeft > cooldownLeft) {
            updateTriggerState("w2e_ad_cooldown", "" + rewardedCooldownLeft)
            cooldownLeft = rewardedCooldownLeft
          }
        }

        Logger.d("Audio:", "AudioController: canShowAudioAds 7")
        val puzzleOpenTime: Long = AdmonMediation.instance.getApplicationData().puzzleOpenTime

        val timeFromPuzzleStart: Long = audioFeatureController.audioSurfacing.timeFromPuzzleStart.toLong()

        val sincePuzzleOpen: Long = currentTimestamp - puzzleOpenTime
        val puzzleOpenCooldownLeft: Long = timeFromPuzzleStart - sincePuzzleOpen
        // The puzzle-open wait is reported only when it outlasts the longest ad cooldown. It does
        // not update cooldownLeft, because nothing after it compares against that value.
        if (sincePuzzleOpen <= timeFromPuzzleStart && puzzleOpenCooldownLeft > cooldownLeft) {
          updateTriggerState("puzzle_open_cooldown", "" + puzzleOpenCooldownLeft)
        }

        Logger.d("Audio:", "AudioController: canShowAudioAds 8")
        if (AdmonMediation.instance.getApplicationData().puzzleClearThresholdStatus) {
          updateTriggerState("puzzle_left_words",
              "" + AdmonMediation.instance.getApplicationData().puzzleLeftWords)
        }

        Logger.d("Audio:", "AudioController: canShowAudioAds 9")
        // Blocks once the per-puzzle count reaches the configured limit. afterAudioAdView
        // increments the count, and resetAudioAdsParams or the first session of the day zero it.
        if (AdmonMediation.instance.getAudioMediation().audioMediationData!!.numAudioSeenOnAPuzzle
            >= audioFeatureController.audioSurfacing.maxAudioAdsLimit) {
          updateTriggerState("audio_ads_seen_limit", "" +
              AdmonMediation.instance.getAudioMediation().audioMediationData!!.numAudioSeenOnAPuzzle)
        }

        Logger.d("Audio:", "AudioController: canShowAudioAds 10")
        // isAdAvailable sets isSoundCheckFailed as a side effect, which picks between the two
        // reasons here.
        if (!isAdAvailable()) {
          if (isSoundCheckFailed) {
            updateTriggerState("sound_check_failed", "-1")
          } else {
            updateTriggerState("ad_not_available", "1")
          }
        }

        Logger.d("Audio:", "AudioController: canShowAudioAds 11")
        // The null check covers only this call. The toaster and callback calls elsewhere use !!
        // and need the listeners to be set.
        if (AdmonMediation.instance.getAudioMediationListeners() != null) {
          if (AdmonMediation.instance.getAudioMediationListeners()!!.isGameSpecificAudioTriggerFail()) {
            updateTriggerState("game_specific", "1")
          }
        }

        // In detailed mode, any change to a non-zero set of reasons is tracked. Otherwise,
        // tracking happens only when the lowest set bit moves. Example: the previous state 0b0100
        // and the current state 0b0110 both have index 2, so nothing is sent. A current state of
        // 0b0011 has index 0, so it is tracked.
        if (!shouldShowAudioAd) {
          Logger.d("Audio:", "AudioController: can't show audio ad")
          if (audioFeatureController.audioSurfacing.detailedTrackingSwitch == 1) {
            if (previousTriggerState != triggerState && triggerState != 0) {
              sendAudioAdTriggerFailTracking()
              return
            }
          }

          if (getLeastSignificantBitIndex(previousTriggerState) == getLeastSignificantBitIndex(triggerState)) {
            return
          }

          sendAudioAdTriggerFailTracking()
          return
        }

        // From here the show is committed. The attempt flag stops later checks from starting a
        // second show until a close or fail path clears it.
        isAudioAdCancelledByUser = false
        audioAdShownAttemptInProgress = true

        // With no countdown configured, no toaster is shown and the delay below is only the 500 ms
        // margin.
        if (audioFeatureController.audioSurfacing.audioCountdownTime > 0) {
          AdmonMediation.instance.getAudioMediationListeners()!!
              .showAudioAdToasterOnStart(audioFeatureController.audioSurfacing.audioCountdownTime,
                  finalLogoPosition)

          AdmonMediation.instance.getAudioMediation().trackAd("toaster_view",
              "${AdmonMediation.instance.getApplicationData().screen}.${AdmonMediation.instance.getApplicationData().puzzle}",
              "true", "", "")
        }

        // The flag was cleared just above, so only a cancel made while the toaster call ran can
        // make this false.
        if (!isAudioAdCancelledByUser) {
          // The delay is the countdown in seconds, converted to milliseconds, plus 500. Example: a
          // countdown of 3 gives a delay of 3500 ms.
          ExecutorUtil.scheduleTask({
            try {
              // Re-checked at fire time because the user can cancel, or the screen can change,
              // during the countdown.
              if (!isAudioAdCancelledByUser && canShowAudioAdOnScreen()) {
                AdmonMediation.instance.getAudioMediation().trackAd("ad_trigger",
                    "${AdmonMediation.instance.getApplicationData().screen}.${AdmonMediation.instance.getApplicationData().puzzle}",
                    "success", "", "")
                // Pushes the latest logo position to the networks before the show starts.
                updateUiVariant()
                showAd()
                // Reports a view fail if no ad started playing within 5 seconds
                ExecutorUtil.scheduleTask({
                  // Still empty means no network has reported playing. Clearing the attempt flag
                  // lets the next periodic check try again.
                  if (placementNamePlaying.length == 0) {
                    shouldShowAudioAd = true
                    audioAdShownAttemptInProgress = false
                    AdmonMediation.instance.getAudioMediation().trackAd("view_fail",
                        "${AdmonMediation.instance.getApplicationData().screen}.${AdmonMediation.instance.getApplicationData().puzzle}",
                        "true", "", "")
                  }
                }, 5000L) { e ->
                  Logger.e("Audio:", "Could not schedule audio ads view fail", e)
                }
              } else {
                // Recording both view and close times restarts the audio cooldown, so an opt-out
                // is followed by the same wait as a finished ad.
                isAudioAdCancelledByUser = false
                audioAdShownAttemptInProgress = false
                AdmonMediation.instance.getApplicationData().setLastAudioViewTime()
                AdmonMediation.instance.getApplicationData().setLastAudioCloseTime()
                AdmonMediation.instance.getAudioMediation().trackAd("ad_trigger",
                    "${AdmonMediation.instance.getApplicationData().screen}.${AdmonMediation.instance.getApplicationData().puzzle}",
                    "fail", "user_opt_out", "")
              }
            } catch (e: Exception) {
              Logger.e("Audio:",
                  "AudioController: canShowAudioAds: exception in scheduled task: " + e::class.simpleName, e)
              // Clearing the attempt flag here keeps one failed show from blocking every later
              // check.
              shouldShowAudioAd = true
              audioAdShownAttemptInProgress = false
            }
          }, (audioFeatureController.audioSurfacing.audioCountdownTime * 1000).toLong() + 500) { e ->
            Logger.e("Audio:", "Could not schedule audio ads show", e)
            // If the show cannot be scheduled, the attempt is released so a later check can try
            // again.
            shouldShowAudioAd = true
            audioAdShownAttemptInProgress = false
          }
          return
        }

        // Reached only when a cancel was seen before the show task was scheduled. The same opt-out
        // bookkeeping as in the delayed task applies.
        isAudioAdCancelledByUser = false
        audioAdShownAttemptInProgress = false
        AdmonMediation.instance.getApplicationData().setLastAudioViewTime()
        AdmonMediation.instance.getApplicationData().setLastAudioCloseTime()
        AdmonMediation.instance.getAudioMediation().trackAd("ad_trigger",
            "${AdmonMediation.instance.getApplicationData().screen}.${AdmonMediation.instance.getApplicationData().puzzle}",
            "fail", "user_opt_out", "")
      }
    }
  }

  /**
   * Resets the time-since-audio counters only when something is playing, then closes through the
   * caching controller or the named network. placementNamePlaying is not cleared here, so the
   * force-close event still carries the name.
   */
  private fun forceCloseAd() {
    try {
      if (placementNamePlaying != "") {
        AdmonMediation.instance.getApplicationData().timeSinceLastAudio = 0L
        AdmonMediation.instance.getApplicationData().lastAudioCloseTimestamp = MediationUtil.getCurrentTimestamp()
      }
    } catch (e: Exception) {
      Logger.e("Audio:",
          "AudioController, caught exception " + e + " while updating time since last close for audio")
    }

    if (AudioAdsCaching.getIsFeatureEnabled()) {
      Logger.d("Audio:",
          "AudioController: forceCloseAd: AudioAdsCaching ENABLED - using AudioCachingController")
      // If the decision maker or its caching controller is null, nothing is closed, but the
      // force-close event below is still tracked.
      AdmonMediation.instance.getMediation().decisionMaker?.getAudioCachingController()?.forceCloseAd()
    } else {
      val playingName: String = placementNamePlaying

      // The hash only narrows the name; each controller call also needs an exact string match. In
      // the first branch, "inmobi" passes silently while any other name is logged.
      val hashCode: Int = playingName.hashCode()
      if (hashCode != -1183962098) {
        if (hashCode != "oblatec".hashCode()) {
          if (hashCode == "evtavio".hashCode() && playingName.equals("evtavio")) {
            evtaVioController.forceCloseAd()
          } else {
            Logger.d("Audio:",
                ("AudioController: forceCloseAd: no case match found: " + placementNamePlaying))
          }
        } else if (playingName.equals("oblatec")) {
          this.oblatecController.forceCloseAd()
        } else {
          Logger.d("Audio:",
              ("AudioController: forceCloseAd: no case match found: " + placementNamePlaying))
        }
      } else if (!playingName.equals("inmobi")) {
        Logger.d("Audio:",
            ("AudioController: forceCloseAd: no case match found: " + placementNamePlaying))
      }
    }

    // The reported value is the time since the last view time, which gives the ad's play duration
    // so far.
    AdmonMediation.instance.getAudioMediation().trackAd("ad_force_close",
        "${AdmonMediation.instance.getApplicationData().screen}.${AdmonMediation.instance.getApplicationData().puzzle}",
        "" + (MediationUtil.getCurrentTimestamp() -
        AdmonMediation.instance.getApplicationData().lastAudioViewTime),
        placementNamePlaying, "")
  }

  /**
   * Options are tried in order: the screen check, the configured UI variant if the game lists it,
   * the puzzle-clear variant, and the overlap switch. Example: with audioAdUi "1:3" and variant 3,
   * the result is 3. With variant 2, no puzzle-clear variant, switch 1 and a word-cleared variant
   * of 4, the result is 4.
   */
  private fun getFinalLogoPosition(): Int {
    if (!canShowAudioAdOnScreen()) {
      Logger.d("Audio:",
          "AudioController: getFinalLogoPosition: can't show audio ad on this screen")
      return -1
    } else {
      val uiVariant: Int = audioFeatureController.audioSurfacing.audioAdsUIVariant

      // Matching is on whole ":"-separated entries, so variant 1 does not match an entry "12".
      if (GameSpecificUtil.audioAdUi().split(":").contains("" + uiVariant)) {
        Logger.d("Audio:",
            "AudioController: getFinalLogoPosition: ui switch value matches with game UI list")
        return uiVariant
      } else {
        if ((
            gridCellOverlapOnPuzzleClearVariant
                != -1)
           ) {
          Logger.d("Audio:",
              "AudioController: getFinalLogoPosition: default position is available")
          return gridCellOverlapOnPuzzleClearVariant
        } else if (audioFeatureController.audioSurfacing.gridCellOverlapSwitch == 0) {
          Logger.d("Audio:",
              "AudioController: getFinalLogoPosition: grid call overlap check is off")
          return -1
        } else {
          Logger.d("Audio:",
              ("AudioController: getFinalLogoPosition: on word cleared variant " + gridCellOverlapOnWordClearedVariant))
          return gridCellOverlapOnWordClearedVariant
        }
      }
    }
  }

  private fun getLeastSignificantBitIndex(num: Int): Int {
    // Gives the index of the lowest set bit. Example: 0b1000 gives 3. Zero is mapped to -1 because
    // numberOfTrailingZeros(0) returns 32.
    return if ((num == 0)) -1 else Integer.numberOfTrailingZeros(num)
  }

  private fun grantConsent() {
    Logger.d("Audio:", "AudioController: grantConsent")
    // With caching on, consent goes to the ad classes directly. EvtaVio consent on the
    // non-caching path is only updated when the mediated layer is eligible.
    if (AudioAdsCaching.getIsFeatureEnabled()) {
      EvtaVioAds.grantConsent()
      OblatecAds.grantConsent()
      Logger.d("Audio:",
          "AudioController: grantConsent: AudioAdsCaching ENABLED - consent handled by MultiMediationDecisionMaker")
    } else {
      if (audioFeatureController.getAudioMediatedLayerEligibility()) {
        Logger.d("Audio:",
            "AudioController: grantConsent: AudioMediatedLayer ENABLED - updating EvtaVio consent")
        evtaVioController.updateConsentStatus(true)
      }

      // On the non-caching path, Oblatec receives consent whether or not the mediated layer is
      // eligible.
      oblatecController.updateConsentStatus(true)
    }
  }

  /**
   * Returns availability for the active path and sets isSoundCheckFailed when an ad exists but the
   * volume check fails.
   */
  private fun isAdAvailable(): Boolean {
    isSoundCheckFailed = false

    try {
      if (AudioAdsCaching.getIsFeatureEnabled()) {
        val anyAdAvailable: Pair<Boolean, Boolean> =
            AdmonMediation.instance.getMediation().decisionMaker?.getAudioCachingController()?.isAnyAdAvailable() ?: Pair(false, false)

        val (available, volumeCheck) = anyAdAvailable
        Logger.d("Audio:", "AudioController: isAdAvailable: AudioAdsCaching ENABLED - using AudioCachingController, available=" + available + ", volumeCheck=" + volumeCheck)
        // Available but failing the volume check is reported as unavailable, with the sound-check
        // flag set so the trigger reason is sound_check_failed.
        if (available && !volumeCheck) {
          isSoundCheckFailed = true
          return false
        } else {
          return available
        }
      }

      // When the layer is ineligible, execution falls through to the Oblatec-only check below.
      if (audioFeatureController.getAudioMediatedLayerEligibility()) {
        Logger.d("Audio:",
            "AudioController: isAdAvailable: AudioMediatedLayer ENABLED - checking Oblatec/EvtaVio availability")
        // Example: with a limit of 30 and a device volume of 30, EvtaVio is not counted; a volume
        // of 31 would count it.
        val deviceVolume: Int = DeviceUtil.getDeviceVolumePercentage()
        Logger.d("Audio:",
            ("AudioController: isAdAvailable device volume comparison: " + deviceVolume + " " +
        audioFeatureController.audioMediatedLayer.getAudioMediationSoundCheckLimit()))

        // EvtaVio only counts when the device volume is strictly above the limit. Oblatec counts at
        // any volume.
        return ((deviceVolume
            > audioFeatureController.audioMediatedLayer.getAudioMediationSoundCheckLimit() && evtaVioController.isAdAvailable()) || oblatecController.isAdAvailable)
      }
    } catch (e: Exception) {
      Logger.e("Audio:",
          "AudioController: exception while checking ad availability", e)
    }

    // Also reached when the checks above throw, so errors fall back to Oblatec's availability.
    Logger.d("Audio:", "AudioController: isAdAvailable: No mediation layer - using Oblatec only")
    return oblatecController.isAdAvailable
  }

  /**
   * Mirrors grantConsent on each path, passing false instead of true.
   */
  private fun revokeConsent() {
    Logger.d("Audio:", "AudioController: revokeConsent")
    if (AudioAdsCaching.getIsFeatureEnabled()) {
      EvtaVioAds.revokeConsent()
      OblatecAds.revokeConsent()
      Logger.d("Audio:",
          "AudioController: revokeConsent: AudioAdsCaching ENABLED - consent handled by MultiMediationDecisionMaker")
    } else {
      if (audioFeatureController.getAudioMediatedLayerEligibility()) {
        Logger.d("Audio:",
            "AudioController: revokeConsent: AudioMediatedLayer ENABLED - updating EvtaVio consent")
        evtaVioController.updateConsentStatus(false)
      }

      oblatecController.updateConsentStatus(false)
    }
  }

  // Checks every 10 seconds whether an audio ad can be shown
  private fun scheduleTimer() {
    // Prevents a second routine task from running alongside the first; stopTimer nulls the job so
    // a resume can start a new one.
    if (job != null) {
      return
    }

    this.job = ExecutorUtil.scheduleRoutineTask({
      canShowAudioAds()
    }, 10000L) { e ->
      Logger.e("Audio:", "Could not schedule audio ads check after every 10 seconds", e)
    }
  }

  /**
   * Sends one fail event with every slot of both arrays. Example: with a single reason at priority
   * 1 and a value of 20000, the conditions string is "0_1_0_0_0_0_0_0_0_0_0_0" and the values
   * string is "0_20000_0_0_0_0_0_0_0_0_0_0".
   */
  private fun sendAudioAdTriggerFailTracking() {
    val eventType: String
    // The detailed switch only renames the event here; how often it is sent is decided in
    // canShowAudioAds.
    if (audioFeatureController.audioSurfacing.detailedTrackingSwitch == 1) {
      eventType = "ad_trigger_detailed"
    } else {
      eventType = "ad_trigger"
    }

    val puzzle: Int =
        AdmonMediation.instance.getApplicationData().puzzle

    val screen: String =
        AdmonMediation.instance.getApplicationData().screen

    val joinedPauseConditions: String = pauseConditions.joinToString(triggerFailConditionSeparator)
    val joinedPauseConditionsValue: String = pauseConditionsValue.joinToString(triggerFailConditionSeparator) { it ?: "" }

    AdmonMediation.instance.getAudioMediation().trackAd("audio", eventType, screen + "." + puzzle, "fail", joinedPauseConditions, joinedPauseConditionsValue)
  }

  /**
   * The pause and full-screen checks run at call time. Network selection runs on the default
   * dispatcher, so it may run after those states change.
   */
  internal fun showAd() {
    if (!AdmonMediation.instance.getApplicationData().appPause
        && !AdmonMediation.instance.getMediation().isAnyFullScreenAdPlaying()) {
      ExecutorUtil.launchDefault({
        try {
          if (AudioAdsCaching.getIsFeatureEnabled()) {
            Logger.d("Audio:",
                "AudioController: showAd: AudioAdsCaching ENABLED - delegating to AudioCachingController")
            Logger.d("Audio:",
                "AudioController: showAd: AudioMediatedLayer is NOT being used for ad selection")
            // On the caching path, showAnyAdAvailable is called inside the log message expression,
            // so that call is the show itself. Removing the log line would remove the show.
            val audioCachingController =
                AdmonMediation.instance.getMediation().decisionMaker?.getAudioCachingController()
            Logger.d("Audio:",
                "AudioController: showAd: AudioCachingController showAnyAdAvailable result="
                    + (audioCachingController?.showAnyAdAvailable() ?: false))
            return@launchDefault
          }

          if (audioFeatureController.getAudioMediatedLayerEligibility()) {
            Logger.d("Audio:",
                "AudioController: showAd: AudioMediatedLayer ENABLED - using Oblatec/EvtaVio CPM comparison")
            val deviceVolume: Int = DeviceUtil.getDeviceVolumePercentage()

            try {
              val adAvailability: String =
                  "" + evtaVioController.isAdAvailable() + "@" + oblatecController.isAdAvailable
              val volume: String = "" + deviceVolume
              val networks: String = "oblatec@evtavio"
              // These CPM reads serve the tracking event only; the comparison below reads the CPMs
              // again.
              val expectedCpm = oblatecController.getExpectedCpm()
              val availableCpm: Double = evtaVioController.getAvailableCPM()
              AdmonMediation.instance.getAudioMediation().trackAd("show_audio_cpm", adAvailability, volume, networks, "" + expectedCpm + "@" + availableCpm)
            } catch (e: Exception) {
              Logger.e("Audio:",
                  "AudioController: exception while firing show audio cpn tracking", e)
            }

            // At or below the volume limit this block is skipped and execution falls through to
            // showing Oblatec directly.
            if (deviceVolume > audioFeatureController.audioMediatedLayer.getAudioMediationSoundCheckLimit()) {
              // Armed before the choice, so a view fail from either network can be retried once by
              // checkAndRetryOnViewFail.
              shouldRetryOnEvtaVioLoadFail = true
              val evtaVioCpm: Double = evtaVioController.getAvailableCPM()

              Logger.d("Audio:",
                  ("AudioController: showAd cpm comparison: " + evtaVioCpm + " " + oblatecController.getExpectedCpm() + " " +
              audioFeatureController.audioMediatedLayer.getMinCpmEvtaVio()))

              // EvtaVio goes first when its CPM beats the smaller of Oblatec's expected CPM and the
              // configured minimum. Example: EvtaVio 2.0, Oblatec 3.0, minimum 1.5 → 2.0 > 1.5, so
              // EvtaVio goes first. Either way, the other network is the fallback if the first
              // has no ad.
              if (evtaVioCpm
                  > Math.min(oblatecController.getExpectedCpm(), audioFeatureController.audioMediatedLayer.getMinCpmEvtaVio())) {
                if (evtaVioController.isAdAvailable()) {
                  evtaVioController.showAd()
                } else if (oblatecController.isAdAvailable) {
                  oblatecController.showAd()
                }
              } else {
                if (oblatecController.isAdAvailable) {
                  oblatecController.showAd()
                } else if (evtaVioController.isAdAvailable()) {
                  evtaVioController.showAd()
                }
              }
              // Returns even when neither network has an ad, so this path never falls back to the
              // direct Oblatec show.
              return@launchDefault
            }
          }
        } catch (e: Exception) {
          // Any exception here also falls through to the direct Oblatec show below.
          Logger.e("Audio:", "AudioController: exception while calculating tracking priority", e)
        }

        Logger.d("Audio:", "AudioController: showAd: No mediation layer - showing Oblatec ad directly")
        oblatecController.showAd()
      })
    }
  }

  /**
   * Cancelling and nulling together allow scheduleTimer to create a fresh job later.
   */
  private fun stopTimer() {
    job?.cancel()

    job = null
  }

  /**
   * Clears shouldShowAudioAd even for reasons missing from the map, so an unknown reason still
   * blocks the show but leaves no bit or slot.
   */
  private fun updateTriggerState(triggerFailReason: String, triggerFailReasonValue: String) {
    shouldShowAudioAd = false
    if (!TrackConstants.AD_AUDIO_AD_TRACKING_PRIORITY.containsKey(triggerFailReason)) {
      Logger.e("Audio:",
          ("AudioController: audioAds: trigger fail reason not in the tracking map: " + triggerFailReason + " " +
      triggerFailReasonValue))
    } else {
      var priority: Int = TrackConstants.AD_AUDIO_AD_TRACKING_PRIORITY.get(triggerFailReason)!!
      // Example: priority 3 sets bit 8 in triggerState and marks slot 3 in both arrays with 1 and
      // the value.
      triggerState = triggerState or (1 shl priority)
      priority = TrackConstants.AD_AUDIO_AD_TRACKING_PRIORITY.get(triggerFailReason)!!
      pauseConditions[priority] = 1
      priority = TrackConstants.AD_AUDIO_AD_TRACKING_PRIORITY.get(triggerFailReason)!!
      pauseConditionsValue[priority] = triggerFailReasonValue
      Logger.d("Audio:",
          ("AudioController: audioAds: not showing audio ad because: " + triggerFailReason + " " +
      triggerFailReasonValue))
    }
  }

  /**
   * Uses finalLogoPosition from the latest check. The caching path updates the ad classes and the
   * other path updates the controllers.
   */
  private fun updateUiVariant() {
    if (AudioAdsCaching.getIsFeatureEnabled()) {
      Logger.d("Audio: Caching",
          ("AudioController: UpdateUiVaraint: variant = " + finalLogoPosition))
      EvtaVioAds.updateUiVariant(finalLogoPosition)
      OblatecAds.updateUiVariant(finalLogoPosition)
    } else {
      evtaVioController.updateUiVariant(finalLogoPosition)
      oblatecController.updateUiVariant(finalLogoPosition)
    }
  }

  /**
   * The game callbacks run after a 1000 ms delay, while the state updates below happen
   * immediately.
   */
  fun afterAudioAdClose() {
    ExecutorUtil.scheduleTask({
      AdmonMediation.instance.getAudioMediationListeners()!!.onAudioAdClosed()

      if (audioFeatureController.audioSurfacing.audioCountdownTime > 0) {
        AdmonMediation.instance.getAudioMediationListeners()!!.showAudioAdToasterOnEnd(finalLogoPosition)

        AdmonMediation.instance.getAudioMediation().trackAd("toaster_close",
            "${AdmonMediation.instance.getApplicationData().screen}.${AdmonMediation.instance.getApplicationData().puzzle}",
            "true", "", "")
      }
    }, 1000L) { e ->
      Logger.e("Audio:", "Could not schedule audio ads close callback to game", e)
    }
    audioAdShownAttemptInProgress = false
    AdmonMediation.instance.getApplicationData().setLastAudioCloseTime()
    // "skipped" is kept. Any other name is cleared through the setter, which also clears the
    // attempt flag.
    if (placementNamePlaying != "skipped") {
      setPlacementNamePlaying("")
    }

    try {
      AdmonMediation.instance.getApplicationData().timeSinceLastAudio = 0L
      AdmonMediation.instance.getApplicationData().lastAudioCloseTimestamp = MediationUtil.getCurrentTimestamp()
    } catch (e: Exception) {
      Logger.e("Audio:",
          "AudioController, caught exception " + e + " while updating time since last close for audio")
    }
  }

  /**
   * Counts one more ad on this puzzle and restarts the puzzle gap. Example: audioPuzzleGap 2 sets
   * the gap to 3, which resetAudioAdsParams later counts down.
   */
  fun afterAudioAdView() {
    val audioMediationData: AudioMediationData =
        AdmonMediation.instance.getAudioMediation().audioMediationData!!

    val numAudioSeenOnAPuzzle: Int =
        AdmonMediation.instance.getAudioMediation().audioMediationData!!.numAudioSeenOnAPuzzle + 1

    audioMediationData.numAudioSeenOnAPuzzle = numAudioSeenOnAPuzzle

    val audioAdPuzzleGap: Int =
        audioFeatureController.audioSurfacing.audioPuzzleGap + 1

    AdmonMediation.instance.getAudioMediation().audioMediationData!!.audioAdPuzzleGap = audioAdPuzzleGap
    AdmonMediation.instance.getApplicationData().setLastAudioViewTime()
    AdmonMediation.instance.getAudioMediationListeners()!!.onAudioAdDisplayed()
  }

  /**
   * Retries at most once per arming of shouldRetryOnEvtaVioLoadFail, which is cleared before the
   * retry so a second fail is reported. Only a failed Oblatec retry passes actualViewFail true,
   * which clears the attempt flag at once. The scheduled report clears it in every case.
   */
  fun checkAndRetryOnViewFail() {
    if (AudioAdsCaching.getIsFeatureEnabled()) {
      Logger.d("Audio:",
          "AudioController: checkAndRetryOnViewFail: AudioAdsCaching ENABLED - retry logic not applicable")
      handleViewFail(0, "AudioCaching", "retry", false)
    } else {
      if ((audioFeatureController.audioMediatedLayer.getRetryOnLoadFailSwitch() == 1 && shouldRetryOnEvtaVioLoadFail)) {
        Logger.d("Audio:",
            "AudioController: checkAndRetryOnViewFail: AudioMediatedLayer ENABLED - checking retry options")
        shouldRetryOnEvtaVioLoadFail = false
        // The EvtaVio retry switch picks which single network is retried; the other network is not
        // tried.
        if (audioFeatureController.audioMediatedLayer.getEvtaVioRetrySwitch() == 1) {
          Logger.d("Audio:",
              "AudioController: checkAndRetryOnViewFail: retrying for EvtaVio")
          if (evtaVioController.isAdAvailable()) {
            evtaVioController.showAd()
          } else {
            handleViewFail(0, "evtavio", "retry", false)
          }
        } else {
          Logger.d("Audio:", "AudioController: checkAndRetryOnViewFail: retrying for Oblatec")
          if (oblatecController.isAdAvailable) {
            oblatecController.showAd()
          } else {
            handleViewFail(0, "oblatec", "retry", true)
          }
        }
      } else {
        handleViewFail(0, "oblatec", "retry", false)
      }
    }
  }

  /**
   * As in forceCloseAd, the hash only narrows the name, and only an exact match acts. A match on
   * "evtavio" calls destroyAd on the Oblatec controller.
   */
  fun forceDestroyAds(mediationName: String) {
    val hashCode: Int = mediationName.hashCode()
    if (hashCode != -1183962098) {
      if (hashCode != "oblatec".hashCode()) {
        if (hashCode == "evtavio".hashCode() && mediationName.equals("evtavio")) {
          oblatecController.destroyAd(true)
        } else {
          Logger.d("Audio:",
              ("AudioController: forceDestroyAds: no case match found: " + mediationName))
        }
      } else if (!mediationName.equals("oblatec")) {
        Logger.d("Audio:",
            ("AudioController: forceDestroyAds: no case match found: " + mediationName))
      }
    } else if (!mediationName.equals("inmobi")) {
      Logger.d("Audio:",
          ("AudioController: forceDestroyAds: no case match found: " + mediationName))
    }
  }

  /**
   * Reflects the last updateAdsEligibility result and any later payer or no-ads disable.
   */
  fun getAudioAdsEligibility(): Boolean {
    return audioAdsEnabled
  }

  fun getDestroyCount(): Int {
    return audioFeatureController.audioMediatedLayer.getAudioMediationDestroyCount()
  }

  fun getSessionData(data: JsonObject): JsonObject {
    return audioFeatureController.getSessionData(data)
  }

  /**
   * Starts or stops the timer, then forwards the state. When pausing during a full-screen ad with
   * audio playing, the audio ad is force closed instead of paused. When pausing during a
   * full-screen ad with nothing playing, nothing more happens.
   */
  fun handleActivityState(isResume: Boolean) {
    if (isResume) {
      scheduleTimer()
    } else {
      stopTimer()
    }

    if (!isResume && AdmonMediation.instance.getMediation().isAnyFullScreenAdPlaying()) {
      if ((placementNamePlaying.length > 0)) {
        forceCloseAd()
      }
    } else if (AudioAdsCaching.getIsFeatureEnabled()) {
      if (isResume) {
        EvtaVioAds.onResume()
        OblatecAds.onResume()
      } else {
        EvtaVioAds.onPause()
        OblatecAds.onPause()
      }

      Logger.d("Audio:",
          ("AudioController: handleActivityState: AudioAdsCaching ENABLED - isResume=" + isResume +
      ", activity state handled by ad models"))
    } else {
      if (audioFeatureController.getAudioMediatedLayerEligibility()) {
        Logger.d("Audio:",
            ("AudioController: handleActivityState: AudioMediatedLayer ENABLED - isResume=" + isResume))
        // With the mediated layer, an EvtaVio ad gets the state change and Oblatec does not.
        if (placementNamePlaying == "evtavio") {
          evtaVioController.handleActivityState(isResume)
          return
        }
      }

      // Without the mediated layer, or with it but no EvtaVio ad playing, only a playing Oblatec
      // ad receives the state change.
      if (placementNamePlaying == "oblatec") {
        oblatecController.handleActivityState(isResume)
      }
    }
  }

  /**
   * The delay is in seconds and multiplied by 1000 for scheduling. The view_fail event is sent
   * only if nothing is playing when the task fires, and the attempt flag is always cleared.
   */
  fun handleViewFail(
    delay: Long,
    networkName: String,
    viewFailType: String,
    actualViewFail: Boolean
  ) {
    // A real view fail releases the attempt at once instead of waiting for the delayed task.
    if (actualViewFail) {
      audioAdShownAttemptInProgress = false
    }

    ExecutorUtil.scheduleTask({
      if (placementNamePlaying.length == 0) {
        Logger.d("Audio:", "AudioController: handleViewFail: placementNamePlaying")
        AdmonMediation.instance.getAudioMediation().trackAd("view_fail",
            "${AdmonMediation.instance.getApplicationData().screen}.${AdmonMediation.instance.getApplicationData().puzzle}",
            "true", networkName, viewFailType)
      }

      audioAdShownAttemptInProgress = false
    }, delay * 1000) { e ->
      Logger.e("Audio:", "Could not schedule audio ads handle view fail", e)
    }
  }

  suspend fun initialize(hasConsent: Boolean) {
    Logger.d("Audio:", "AudioController: initialize")
    audioFeatureController.initialize()
    // The caching path (placement 6) decides its eligibility before updateAdsEligibility reads it.
    AudioAdsCaching.initialize()
    // While a UID token is awaited, consent is only stored and isOblatecSdkInitPending is set, so
    // eligibility is applied later by other code.
    if (AdmonMediation.instance.getFeatureController().getUIDIntegration().shouldWaitForUidToken()) {
      consentStatus = hasConsent
      isOblatecSdkInitPending = true
    } else {
      // Applies eligibility, consent and SDK start-up immediately; the UID branch above defers all
      // of these.
      updateAdsEligibility(hasConsent)
    }
  }

  /**
   * Every impression goes to ILRD tracking; only Oblatec impressions are also reported to the
   * feature controller with revenue.
   */
  fun onAudioImpressionReceived(
    networkName: String,
    placementId: String,
    adType: String,
    sessionId: String,
    revenue: Double
  ) {
    AdmonMediation.instance.getAudioMediation().trackILRDWithNetwork(networkName, placementId, adType, sessionId, revenue)
    if (networkName == "oblatec") {
      AdmonMediation.instance.getFeatureController().onAudioImpressionReceived("oblatec", revenue, MediationConstants.AD_MEDIATION_SOURCE_OBLATEC)
    }
  }

  /**
   * Resolves the word-cleared variant: the given value unless it is -1, then fallbackSwitch if the
   * game lists it, else -1. With nothing playing, the method only releases the attempt flag.
   * Otherwise it decides whether the playing ad must be force closed on the new screen.
   */
  fun onScreenChange(gridCellOverlapClearedVariant: Int, gridCellOverlapClearedUiVariantOnWords: Int) {
    gridCellOverlapOnPuzzleClearVariant = gridCellOverlapClearedVariant
    if ((gridCellOverlapClearedUiVariantOnWords != -1)) {
      gridCellOverlapOnWordClearedVariant = gridCellOverlapClearedUiVariantOnWords
    } else if (GameSpecificUtil.audioAdUi().split(":").contains(""+audioFeatureController.audioSurfacing.fallbackSwitch)) {
      gridCellOverlapOnWordClearedVariant = audioFeatureController.audioSurfacing.fallbackSwitch
    } else {
      gridCellOverlapOnWordClearedVariant = -1
    }

    if ((
        placementNamePlaying.length == 0 || placementNamePlaying == "skipped")
       ) {
      audioAdShownAttemptInProgress = false
    } else {
      val screen: String =
          AdmonMediation.instance.getApplicationData().screen

      val popup: Boolean = AdmonMediation.instance.getApplicationData().popup

      var audioTriggerScreenMatchFound: Boolean = false
      for (triggerScreen in AdmonMediation.instance.getAdmonConfig().getAudioTriggerScreens()) {
        if (triggerScreen.contains(screen)) {
          audioTriggerScreenMatchFound = true
          break
        }
      }

      val screenSwitch: List<Int> =
          audioFeatureController.audioSurfacing.screenSwitch

      // For screens, switch value 0 closes the ad unless the screen is a trigger screen. Value 1
      // also keeps it on continue screens. Any other value never closes it.
      if (screenSwitch.isNotEmpty() && !popup) {
        val screenSwitchValue: Int = screenSwitch[0]
        if (screenSwitchValue != 0) {
          if (screenSwitchValue == 1) {
            var continueScreenMatchFound: Boolean = audioTriggerScreenMatchFound
            if (!continueScreenMatchFound) {
              for (continueScreen in AdmonMediation.instance.getAdmonConfig().getAudioContinueScreens()) {
                if (continueScreen.contains(screen)) {
                  continueScreenMatchFound = true
                  break
                }
              }
            }

            if (!continueScreenMatchFound) {
              forceCloseAd()
            }
          }
        } else if (!audioTriggerScreenMatchFound) {
          forceCloseAd()
        }
      }

      // For popups, switch value 0 closes the ad unless the popup matches a trigger screen. Value
      // 1 closes it off trigger screens, and on them only when the popup is in the discontinue
      // list. Example: a trigger-screen popup not in that list keeps the ad playing.
      if ((screenSwitch.size > 1 && popup)) {
        val popupSwitchValue: Int = screenSwitch[1]
        if (popupSwitchValue != 0) {
          if (popupSwitchValue == 1) {
            if (audioTriggerScreenMatchFound) {
              var discontinuePopupMatchFound: Boolean = false
              for (discontinuePopup in AdmonMediation.instance.getAdmonConfig().getAudioDiscontinuePopups()) {
                if (discontinuePopup.contains(screen)) {
                  discontinuePopupMatchFound = true
                  break
                }
              }

              if (!discontinuePopupMatchFound) {
                return
              }
            }

            forceCloseAd()
          }
        } else if (!audioTriggerScreenMatchFound) {
          forceCloseAd()
        }
      }
    }
  }

  /**
   * Uses the same resolution as onScreenChange, without touching the puzzle-clear variant or the
   * playing ad.
   */
  fun onWordClear(gridCellOverlapClearedUiVariantOnWords: Int) {
    if ((gridCellOverlapClearedUiVariantOnWords != -1)) {
      gridCellOverlapOnWordClearedVariant = gridCellOverlapClearedUiVariantOnWords
    } else if (GameSpecificUtil.audioAdUi().split(":").contains(""+audioFeatureController.audioSurfacing.fallbackSwitch)) {
      gridCellOverlapOnWordClearedVariant = audioFeatureController.audioSurfacing.fallbackSwitch
    } else {
      gridCellOverlapOnWordClearedVariant = -1
    }
  }

  /**
   * Clears both logo variants and the per-puzzle count, and counts the puzzle gap down by one,
   * stopping at zero.
   */
  fun resetAudioAdsParams() {
    gridCellOverlapOnPuzzleClearVariant = -1
    gridCellOverlapOnWordClearedVariant = -1
    val audioAdPuzzleGap: Int =
        AdmonMediation.instance.getAudioMediation().audioMediationData!!.audioAdPuzzleGap

    AdmonMediation.instance.getAudioMediation().audioMediationData!!.numAudioSeenOnAPuzzle = 0
    if (audioAdPuzzleGap > 0) {
      AdmonMediation.instance.getAudioMediation().audioMediationData!!.audioAdPuzzleGap = (audioAdPuzzleGap
           + -1)
    } else {
      AdmonMediation.instance.getAudioMediation().audioMediationData!!.audioAdPuzzleGap = 0
    }
  }

  fun setIsAudioAdCanceledByUser() {
    isAudioAdCancelledByUser = true
  }

  /**
   * Empty or "skipped" releases the attempt flag. A real name arriving while the app is paused
   * forwards a pause right away, which also stops the timer.
   */
  fun setPlacementNamePlaying(value: String) {
    placementNamePlaying = value
    if ((
        value.length == 0 || placementNamePlaying == "skipped")
       ) {
      audioAdShownAttemptInProgress = false
    } else {
      if (AdmonMediation.instance.getApplicationData().appPause) {
        handleActivityState(false)
      }
    }
  }

  /**
   * An ineligible result only clears the flag and leaves the timer to stop on its next check. An
   * eligible result initializes caching if enabled, applies consent, and resets the puzzle
   * counters on the day's first session. It then starts SDKs for the active path and schedules the
   * timer, which the job guard keeps to a single instance.
   */
  fun updateAdsEligibility(hasConsent: Boolean) {
    if (!audioFeatureController.getAudioSurfacingEligibility()) {
      audioAdsEnabled = false
    } else {
      audioAdsEnabled = true
      if (AudioAdsCaching.getIsFeatureEnabled()) {
        // The caching controller is created before consent is applied and before the timer starts,
        // because the checks and shows on the caching path reach it through the decision maker.
        AdmonMediation.instance.getMediation().decisionMaker!!.initAudioCachingController()
      }

      if (hasConsent) {
        grantConsent()
      } else {
        revokeConsent()
      }

      if (AdmonMediation.instance.getApplicationData().firstSessionOfTheDay) {
        AdmonMediation.instance.getAudioMediation().audioMediationData!!.audioAdPuzzleGap = 0
        AdmonMediation.instance.getAudioMediation().audioMediationData!!.numAudioSeenOnAPuzzle = 0
      }

      if (AudioAdsCaching.getIsFeatureEnabled()) {
        Logger.d("Audio:",
            "AudioController: updateAdsEligibility: AudioAdsCaching is ENABLED - skipping AudioMediatedLayer SDK initialization")
        Logger.d("Audio:",
            "AudioController: updateAdsEligibility: AudioSurfacing will still control surfacing, AudioCachingController will handle ad show")
      } else if (audioFeatureController.getAudioMediatedLayerEligibility()) {
        Logger.d("Audio:",
            "AudioController: updateAdsEligibility: AudioMediatedLayer is ENABLED - initializing SDKs based on mediation runtime")
        if (audioFeatureController.audioMediatedLayer.getAudioMediationOblatecSDKInitSwitch()) {
          oblatecController.updateOblatecAdsEligibility(audioFeatureController.getAudioSurfacingEligibility(),
              audioFeatureController.audioSurfacing.audioAdsUIVariant)
        }

        if (audioFeatureController.audioMediatedLayer.getAudioMediationEvtaVioSDKInitSwitch()) {
          evtaVioController.initialiseEvtaVioSDK()
        }
      } else {
        Logger.d("Audio:",
            "AudioController: updateAdsEligibility: No mediation layer running - using Oblatec only")
        oblatecController.updateOblatecAdsEligibility(audioFeatureController.getAudioSurfacingEligibility(),
            audioFeatureController.audioSurfacing.audioAdsUIVariant)
      }

      scheduleTimer()
    }
  }
}
