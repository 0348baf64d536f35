/*
 * String keys that name experiments, and integer variant codes where 0 is control and 1 to 3 are
 * variants. Nothing here reads or assigns them; each constant is a fixed value for other code to
 * compare against.
 */
package `in`.mellavo.admon.constants

object ExperimentConstants {
    // Experiment Names
    const val ADMON_IT_ADS_PERSONALISATION = "admon_it_personalization"
    const val ADMON_W2E_CACHING = "admon_w2e_caching"
    const val ADMON_INTER_MAX = "admon_inter_max"
    const val ADMON_W2E_MAX = "admon_w2e_max"
    const val ADMON_BANNER_MAX = "admon_banner_max"
    const val ADMON_INTER_FORCE_CLOSE = "admon_inter_force_close"
    const val ADMON_W2E_FORCE_CLOSE = "admon_w2e_force_close"
    const val ADMON_INTER_FORCE_CLOSE_X_BUTTON = "admon_inter_force_close_x_button"
    /**
     * Holds the mid-puzzle key rather than a name ending in force_close_x_button, so search by the
     * string value when tracing this experiment.
     */
    const val ADMON_MID_INTER_FORCE_CLOSE_X_BUTTON = "admon_mid_puzzle_it"
    const val ADMON_W2E_FORCE_CLOSE_X_BUTTON = "admon_w2e_force_close_x_button"
    const val ADMON_W2E_LADDER = "admon_w2e_ladder"
    const val ADMON_W2E_LETTER_REVEAL_V2 = "w2e_letter_reveal_v2"
    const val ADMON_W2E_MULTI_BONUS = "admon_w2e_multi_bonus"
    /**
     * The value need not match the constant name: this one holds the w2e surfacing key, and
     * ADMON_IT_ADS_PERSONALISATION holds a key spelled personalization.
     */
    const val ADMON_VIDEO_SURFACING = "admon_w2e_surfacing"
    const val ADMON_INTERSTITIAL_SURFACING = "admon_inter_surfacing"
    const val ADMON_BANNER_SURFACING = "admon_banner_surfacing"
    const val ADMON_W2E_MYSTERY_BOX = "admon_w2e_mystery_box"
    /**
     * The value carries a _v3 suffix absent from the constant name; other keys here, such as
     * ADMON_BANNER_VISIBLE_ON_CREATE, carry similar suffixes.
     */
    const val ADMON_MULTI_MEDIATION = "admon_multi_mediation_v3"
    const val ADMON_MULTI_MEDIATION_INTER_PSG = "admon_multi_mediation_inter_psg"
    const val ADMON_MULTI_MEDIATION_W2E_PSG = "admon_multi_mediation_w2e_psg"
    const val ADMON_MULTI_MEDIATION_APPOPEN_PSG = "admon_multi_mediation_app_open_psg"
    const val ADMON_MULTI_MEDIATION_BANNER_PSG = "admon_multi_mediation_banner_psg"
    const val ADMON_MULTI_MEDIATION_DT = "admon_multi_mediation_dt_v3"
    const val ADMON_W2E_MULTI_DEINIT = "admon_w2e_multi_deinit"
    const val ADMON_UID_INTEGRATION = "admon_uid_integration"
    const val ADMON_POSTBID = "admon_postbid"
    const val ADMON_PREBID_BANNER_CACHING = "admon_prebid_single_banner_caching"
    const val ADMON_APP_OPEN = "admon_appopen"
    const val ADMON_APP_OPEN_MAX = "admon_appopen_max"
    const val ADMON_PAYER_RV_COOLDOWN = "admon_payer_rv_cooldown"
    const val ADMON_NO_ADS_PRICING = "admon_no_ads_pricing"
    const val ADMON_AUDIO_ADS = "admon_audioads"
    const val ADMON_AD_ON_INACTIVITY = "admon_ad_on_inactivity"
    const val ADMON_MEMORY_TRACKING = "admon_memory_tracking"
    const val ADMON_SOUND_TRACKING = "admon_sound_tracking"
    /**
     * The key ends in latency_api although the constant name says tracking.
     */
    const val ADMON_LATENCY_TRACKING = "admon_latency_api"
    const val ADMON_BACK_TO_BACK_ADS = "admon_b2b_ads"
    /**
     * Holds the same string as ADMON_BACK_TO_BACK_ADS, so both constants name one experiment key
     * and compare equal.
     */
    const val ADMON_BACK_TO_BACK_ADS_DUPLICATE_RV = "admon_b2b_ads"
    const val ADMON_HEALTH_TRACKING = "admon_health_tracking"
    const val ADMON_AUDIO_PSG = "admon_audio_psg"
    const val ADMON_AUDIO_MEDIATION = "admon_audio_mediation"
    const val ADMON_WORD_MASTER_WITH_ADS = "admon_word_master"
    const val ADMON_LIMITED_AD_TYPES_INIT = "admon_limited_ad_types_init"
    const val ADMON_NETWORK_LEVEL_SURFACING = "admon_network_level_surfacing"
    const val ADMON_BANNER_POSITION = "admon_banner_position"
    const val ADMON_BANNER_VISIBLE_ON_CREATE = "admon_banner_visible_on_create_v2"
    const val ADMON_BRIGHT_SDK = "admon_bright_sdk"
    const val ADMON_SELECTIVE_INIT = "admon_selective_init"
    const val ADMON_SCREEN_TRANSITION_ADS = "admon_screen_transition_ads"
    const val ADMON_FLUTTER_BANNER = "admon_flutter_banner"

    // Experiment Variants
    const val AD_EXP_VAR_CONTROL = 0
    /**
     * Variant codes count up from control 0; an experiment value above 3 has no named constant
     * here.
     */
    const val AD_EXP_VAR_1 = 1
    const val AD_EXP_VAR_2 = 2
    const val AD_EXP_VAR_3 = 3
}
