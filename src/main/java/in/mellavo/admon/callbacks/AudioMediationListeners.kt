/*
 * Audio-ad callbacks for the host game; every method has a default body, so an implementer
 * overrides only the events it handles.
 */
package `in`.mellavo.admon.callbacks

interface AudioMediationListeners {
    fun onAudioAdLoaded() {}
    fun onAudioAdDisplayed() {}
    fun onAudioAdClosed() {}
    fun updateAudioAdsGameSideRuntime(gameSideRuntime: String) {}
    fun isGameSpecificAudioTriggerFail() = false

    /**
     * To set the audio-ad toaster logo.
     */
    fun showAudioAdToasterOnStart(
        audioCountdownTime: Int,
        logoPosition: Int
    ) {
    }

    fun showAudioAdToasterOnEnd(logoPosition: Int) {}
}
