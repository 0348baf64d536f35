/*
 * Fixed values for audio ads: JSON keys and a JSON file name, ad-unit type codes, screen-switch
 * modes, logo positions, and network names with their integer types.
 */
package `in`.mellavo.admon.constants

object AudioConstants {
    const val JSON_KEY_AUDIO_ADS = "audioAds"
    const val JSON_KEY_SKIP = "skip"
    const val JSON_KEY_REW = "rew"
    const val JSON_KEY_OD = "od"
    const val JSON_KEY_AU = "au"
    const val AD_AUDIO_ADS_JSON_FILE = "audio_ads.json"
    const val SKIPPABLE_AUDIO_ADUNIT = "SK"
    const val REWARDED_AUDIO_ADUNIT = "RA"
    const val AD_AUDIO_AD_SKIPPED = "skipped"
    const val AD_AUDIO_SCREEN_SWITCH_TRIGGER = 0 // On Audio Ad Trigger.
    const val AD_AUDIO_SCREEN_SWITCH_CONTINUE = 1 // On Audio Continues UI.
    const val AD_AUDIO_SCREEN_SWITCH_ALL = 2
    /**
     * Shares the value 1 with AD_AUDIO_UI_CENTER_RIGHT, so an Int holding 1 cannot show which of
     * the two was meant.
     */
    const val AD_AUDIO_UI_VAR_1 = 1
    /**
     * Logo positions run 1 to 12 without gaps or repeats.
     */
    const val AD_AUDIO_UI_CENTER_RIGHT = 1 // Center Right
    const val AD_AUDIO_UI_CENTER_LEFT = 2 // Center Left
    const val AD_AUDIO_UI_TOP_RIGHT = 3 // Top Right
    const val AD_AUDIO_UI_TOP_LEFT = 4 // Top Left
    const val AD_AUDIO_UI_BOTTOM_RIGHT = 5 // Bottom Right
    const val AD_AUDIO_UI_BOTTOM_LEFT = 6 // Bottom Left
    const val AD_AUDIO_UI_TOP_CENTER = 7 // Top Center
    const val AD_AUDIO_UI_BOTTOM_CENTER = 8 // Bottom Center
    const val AD_AUDIO_UI_BANNER_LEFT = 9 // Banner Left
    const val AD_AUDIO_UI_BANNER_RIGHT = 10 // Banner Right
    const val AD_AUDIO_UI_BANNER_CENTER = 11 // Banner Center
    const val AD_AUDIO_UI_PROFILE_CENTER = 12 // Profile Center

    const val AD_AUDIO_AD_NETWORK_OBLATEC = "oblatec"
    const val AD_AUDIO_AD_NETWORK_EVTAVIO = "evtavio"
    const val AD_AUDIO_AD_NETWORK_INMOBI = "inmobi"

    /**
     * Each network type pairs with the name constant of the same suffix, numbered 1 to 3 in the
     * order the names are listed.
     */
    const val AD_AUDIO_AD_NETWORK_TYPE_OBLATEC = 1
    const val AD_AUDIO_AD_NETWORK_TYPE_EVTAVIO = 2
    const val AD_AUDIO_AD_NETWORK_TYPE_INMOBI = 3

    const val EVTAVIO_DEFAULT_SKIPPABLE_ADUNITNAME = "AUSK1"
    const val EVTAVIO_SKIPPABLE_ADUNIT = "skippable_320x50"
}
