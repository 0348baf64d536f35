/*
 * Audio-ad callback interface whose methods all have empty default bodies, so implementers
 * override only the events they handle.
 */
package `in`.mellavo.admon.unity.callbacks

@Suppress("EmptyMethod")
interface UnityAudioMediationListeners {

    fun onAudioAdLoaded() {}

    fun onAudioAdDisplayed() {}

    fun onAudioAdClosed() {}

    fun showAudioAdToasterOnStart(audioCountdownTime: Int, logoPosition: Int) {}

    fun showAudioAdToasterOnEnd(logoPosition: Int) {}

    fun updateAudioAdsGameSideRuntime(data: String) {}

}
