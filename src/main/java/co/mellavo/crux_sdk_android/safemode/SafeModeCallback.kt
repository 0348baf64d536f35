package co.mellavo.crux_sdk_android.safemode

/**
 * Receives SafeModePlugin's update-check outcome and the pause before a restart.
 */
interface SafeModeCallback {
    fun onUpdateAvailable()
    fun onNoUpdateAvailable()
    fun onTriggerPause()
}
