/*
 * Holds the string keys, server and runtime-config addresses, and one numeric interval used by the
 * ad code, gathered in one object so other code can refer to them by name. Most entries are
 * snake_case keys grouped in families of two or three variants: VAR1/VAR2, SET1 to SET3, payer
 * versus non-payer, and platform-suffixed siblings. Any stored or remote data is matched against
 * the string values, not the constant names, and in many places the two differ. Nothing here holds
 * mutable state or runs logic. Because every member is a const val, each value is inlined into
 * callers at compile time, so a change takes effect only in code recompiled against it.
 */
package `in`.mellavo.admon.constants

/**
 * Since every member is a compile-time constant, callers read literals and never touch the object
 * instance at runtime; it serves as a namespace.
 */
object RuntimeConstants {

    /**
     * Unlike the snake_case keys below, these five are camelCase; only the string is compared at
     * runtime, so a constant can be renamed freely but its value must stay exactly as written,
     * including case.
     */
    const val AD_MAX_APP_OPEN = "appOpen"
    const val AD_MAX_BANNERS = "banners"
    const val AD_MAX_INTERSTITIALS = "interstitials"
    const val AD_MAX_VIDEOS = "videos"
    const val AD_MAX_ADS = "maxAds"
    /**
     * The staging and production bases differ only in their host prefix and share the same rest
     * path; neither ends in a slash, so anything appended to them needs its own leading slash.
     */
    const val ADMON_SERVER_STAGING_URL = "https://staging.gameserver.example/admon/rest"
    const val ADMON_SERVER_PROD_URL = "https://prod.gameserver.example/admon/rest"
    const val ADM_SEG_DT = "adm_seg_dt"
    const val AMEC = "amec"
    const val AMTUS = "amtus"
    /**
     * These keys come in threes per ad kind: a bare key, an _ios key and a _psg key, so a
     * platform-specific lookup uses a different string from the default one.
     */
    const val AAPSEV_IT = "aapsev_it"
    const val AAPSEV_IT_IOS = "aapsev_it_ios"
    const val AAPSEV_IT_PSG = "aapsev_it_psg"
    const val AAPSEV_RV = "aapsev_rv"
    const val AAPSEV_RV_IOS = "aapsev_rv_ios"
    const val AAPSEV_RV_PSG = "aapsev_rv_psg"
    const val AAPSEV_BN = "aapsev_bn"
    const val AAPSEV_BN_IOS = "aapsev_bn_ios"
    const val AAPSEV_BN_PSG = "aapsev_bn_psg"
    /**
     * Single-mediation keys form a grid of placement and ad-type keys for three sets, separately
     * for the rv and it families; the values omit the word single that the names carry.
     */
    const val ADMON_SINGLE_MEDIATION_RV_PLACEMENT_SET1 = "admon_rv_game_placement_set1"
    const val ADMON_SINGLE_MEDIATION_RV_PLACEMENT_SET2 = "admon_rv_game_placement_set2"
    const val ADMON_SINGLE_MEDIATION_RV_PLACEMENT_SET3 = "admon_rv_game_placement_set3"
    const val ADMON_SINGLE_MEDIATION_RV_AD_TYPE_SET1 = "admon_rv_ad_type_set1"
    const val ADMON_SINGLE_MEDIATION_RV_AD_TYPE_SET2 = "admon_rv_ad_type_set2"
    const val ADMON_SINGLE_MEDIATION_RV_AD_TYPE_SET3 = "admon_rv_ad_type_set3"
    const val ADMON_SINGLE_MEDIATION_IT_PLACEMENT_SET1 = "admon_it_game_placement_set1"
    const val ADMON_SINGLE_MEDIATION_IT_PLACEMENT_SET2 = "admon_it_game_placement_set2"
    const val ADMON_SINGLE_MEDIATION_IT_PLACEMENT_SET3 = "admon_it_game_placement_set3"
    const val ADMON_SINGLE_MEDIATION_IT_AD_TYPE_SET1 = "admon_it_ad_type_set1"
    const val ADMON_SINGLE_MEDIATION_IT_AD_TYPE_SET2 = "admon_it_ad_type_set2"
    const val ADMON_SINGLE_MEDIATION_IT_AD_TYPE_SET3 = "admon_it_ad_type_set3"

    /**
     * This grid mirrors the single-mediation one but inserts multi_ into each string, so the two
     * families never share a key; it also adds an ao ad-type triple with no placement keys.
     */
    const val ADMON_MULTI_MEDIATION_RV_PLACEMENT_SET1 = "admon_multi_rv_game_placement_set1"
    const val ADMON_MULTI_MEDIATION_RV_PLACEMENT_SET2 = "admon_multi_rv_game_placement_set2"
    const val ADMON_MULTI_MEDIATION_RV_PLACEMENT_SET3 = "admon_multi_rv_game_placement_set3"
    const val ADMON_MULTI_MEDIATION_RV_AD_TYPE_SET1 = "admon_multi_rv_ad_type_set1"
    const val ADMON_MULTI_MEDIATION_RV_AD_TYPE_SET2 = "admon_multi_rv_ad_type_set2"
    const val ADMON_MULTI_MEDIATION_RV_AD_TYPE_SET3 = "admon_multi_rv_ad_type_set3"
    const val ADMON_MULTI_MEDIATION_IT_PLACEMENT_SET1 = "admon_multi_it_game_placement_set1"
    const val ADMON_MULTI_MEDIATION_IT_PLACEMENT_SET2 = "admon_multi_it_game_placement_set2"
    const val ADMON_MULTI_MEDIATION_IT_PLACEMENT_SET3 = "admon_multi_it_game_placement_set3"
    const val ADMON_MULTI_MEDIATION_IT_AD_TYPE_SET1 = "admon_multi_it_ad_type_set1"
    const val ADMON_MULTI_MEDIATION_IT_AD_TYPE_SET2 = "admon_multi_it_ad_type_set2"
    const val ADMON_MULTI_MEDIATION_IT_AD_TYPE_SET3 = "admon_multi_it_ad_type_set3"
    const val ADMON_MULTI_MEDIATION_AO_AD_TYPE_SET1 = "admon_multi_ao_ad_type_set1"
    const val ADMON_MULTI_MEDIATION_AO_AD_TYPE_SET2 = "admon_multi_ao_ad_type_set2"
    const val ADMON_MULTI_MEDIATION_AO_AD_TYPE_SET3 = "admon_multi_ao_ad_type_set3"

    /**
     * Personalisation keys split into payer and non-payer triples; the _new suffix appears only in
     * the values, so a config entry keyed without it will not match.
     */
    const val ADMON_IT_ADS_PERSONALISATION_PAYER_VAR1_NEW = "admon_it_personalisation_payer_var1_new"
    const val ADMON_IT_ADS_PERSONALISATION_PAYER_VAR2_NEW = "admon_it_personalisation_payer_var2_new"
    const val ADMON_IT_ADS_PERSONALISATION_PAYER_VAR3_NEW = "admon_it_personalisation_payer_var3_new"
    const val ADMON_IT_ADS_PERSONALISATION_NON_PAYER_VAR1_NEW = "admon_it_personalisation_non_payer_var1_new"
    const val ADMON_IT_ADS_PERSONALISATION_NON_PAYER_VAR2_NEW = "admon_it_personalisation_non_payer_var2_new"
    const val ADMON_IT_ADS_PERSONALISATION_NON_PAYER_VAR3_NEW = "admon_it_personalisation_non_payer_var3_new"
    /**
     * Ladder and mystery-box keys follow the same pattern, six keys per feature: three variants
     * times payer or non-payer, with the payer split encoded as a string suffix.
     */
    const val ADMON_W2E_LADDER_VAR1_NON_PAYER = "admon_w2e_ladder_var1_non_payer"
    const val ADMON_W2E_LADDER_VAR2_NON_PAYER = "admon_w2e_ladder_var2_non_payer"
    const val ADMON_W2E_LADDER_VAR3_NON_PAYER = "admon_w2e_ladder_var3_non_payer"
    const val ADMON_W2E_LADDER_VAR1_PAYER = "admon_w2e_ladder_var1_payer"
    const val ADMON_W2E_LADDER_VAR2_PAYER = "admon_w2e_ladder_var2_payer"
    const val ADMON_W2E_LADDER_VAR3_PAYER = "admon_w2e_ladder_var3_payer"
    const val ADMON_W2E_MYSTERY_BOX_VAR1_NON_PAYER = "admon_w2e_mystery_box_var1_non_payer"
    const val ADMON_W2E_MYSTERY_BOX_VAR2_NON_PAYER = "admon_w2e_mystery_box_var2_non_payer"
    const val ADMON_W2E_MYSTERY_BOX_VAR3_NON_PAYER = "admon_w2e_mystery_box_var3_non_payer"
    const val ADMON_W2E_MYSTERY_BOX_VAR1_PAYER = "admon_w2e_mystery_box_var1_payer"
    const val ADMON_W2E_MYSTERY_BOX_VAR2_PAYER = "admon_w2e_mystery_box_var2_payer"
    const val ADMON_W2E_MYSTERY_BOX_VAR3_PAYER = "admon_w2e_mystery_box_var3_payer"
    /**
     * Both banner-position values end in _ios although the constant names do not, so these keys
     * resolve only against entries carrying that suffix.
     */
    const val ADMON_BANNER_POSITION_VAR1 = "admon_banner_position_var1_ios"
    const val ADMON_BANNER_POSITION_VAR2 = "admon_banner_position_var2_ios"
    /**
     * The values spell the count as the digit 2 and use the singular banner, so searching configs
     * by the constant name will not find them.
     */
    const val ADMON_DOUBLE_BANNERS_FOR_TABLETS_SET1 = "admon_2_banner_on_tablets_set1"
    const val ADMON_DOUBLE_BANNERS_FOR_TABLETS_SET2 = "admon_2_banner_on_tablets_set2"
    const val ADMON_UID_INTEGRATION_VAR1 = "admon_uid_integration_var1"
    const val ADMON_UID_INTEGRATION_VAR2 = "admon_uid_integration_var2"
    const val ADMON_LIMITED_AD_TYPES_INIT_COUNTRY_VAR1 = "admon_limited_ad_types_init_country_var1"
    const val ADMON_LIMITED_AD_TYPES_INIT_COUNTRY_VAR2 = "admon_limited_ad_types_init_country_var2"
    const val ADMON_LIMITED_AD_TYPES_INIT_VAR1 = "admon_limited_ad_types_init_var1"
    const val ADMON_LIMITED_AD_TYPES_INIT_VAR2 = "admon_limited_ad_types_init_var2"
    /**
     * The names say VAR but the values say set_1 to set_3, with an underscore before the digit,
     * unlike the set1 style of most neighbouring keys.
     */
    const val ADMON_NO_ADS_PRICING_VAR1 = "admon_no_ads_pricing_set_1"
    const val ADMON_NO_ADS_PRICING_VAR2 = "admon_no_ads_pricing_set_2"
    const val ADMON_NO_ADS_PRICING_VAR3 = "admon_no_ads_pricing_set_3"
    const val ADMON_MULTI_BANNER_SET1 = "admon_multi_banner_set1"
    const val ADMON_MULTI_BANNER_SET2 = "admon_multi_banner_set2"
    const val ADMON_MULTI_BANNER_SET3 = "admon_multi_banner_set3"
    const val ADMON_MULTI_INTER_SET1 = "admon_multi_inter_set1"
    const val ADMON_MULTI_INTER_SET2 = "admon_multi_inter_set2"
    const val ADMON_MULTI_INTER_SET3 = "admon_multi_inter_set3"
    const val ADMON_MULTI_W2E_SET1 = "admon_multi_w2e_set1"
    const val ADMON_MULTI_W2E_SET2 = "admon_multi_w2e_set2"
    const val ADMON_MULTI_W2E_SET3 = "admon_multi_w2e_set3"
    const val ADMON_BRIGHT_SDK_SET1 = "admon_bright_sdk_set1"
    const val ADMON_BRIGHT_SDK_SET2 = "admon_bright_sdk_set2"
    const val ADMON_CACHING_INTER_SET1 = "admon_caching_inter_set1"
    const val ADMON_CACHING_INTER_SET2 = "admon_caching_inter_set2"
    const val ADMON_CACHING_INTER_SET3 = "admon_caching_inter_set3"
    /**
     * Named VAR but valued set1 and set2.
     */
    const val ADMON_STA_VAR1 = "admon_sta_set1"
    const val ADMON_STA_VAR2 = "admon_sta_set2"
    /**
     * The path is a template: <gid> and <buildType> sit in angle brackets and must be replaced
     * with real values before the string is a usable address; each token appears once, so one
     * replacement per token is enough.
     */
    const val AD_RUNTIME_PATH = "https://runtimeserver.example/ps_core_web/runtime/<gid>/<buildType>/runtime.json"
    /**
     * Declared as a Long literal so it can be passed to Long-typed parameters without conversion;
     * the unit is not stated here and is whatever the consuming code assumes.
     */
    const val AD_RUNTIME_RETRY_INTERVAL = 600L
    /**
     * The action and controller values are single words without separators or slashes; they are
     * not joined to any base in this object.
     */
    const val AD_GET_ACTION = "get"
    const val AD_DELETE_ACTION = "delete"
    const val AD_FIREBASE_CRASH_DATA_CONTROLLER = "firebaseCrashes"
    const val AD_PAYER_SCORE_CONTROLLER = "payerScore"
    /**
     * The two web bases share a host and differ only in the final path segment; like the rest
     * bases, neither ends in a slash.
     */
    const val AD_SERVER_WEB_BASE = "https://webserver.example/misc_web_server"
    const val AD_PS_SERVER_WEB_BASE = "https://webserver.example/ps_core_web"
    /**
     * The ampcb keys pair a control and a variant, each with an _ios sibling, giving four distinct
     * strings.
     */
    const val AMPCB_CONTROL = "ampcb_control"
    const val AMPCB_VAR = "ampcb_var"
    const val AMPCB_CONTROL_IOS = "ampcb_control_ios"
    const val AMPCB_VAR_IOS = "ampcb_var_ios"
    const val ADMON_W2E_MULTI_DEINIT = "admon_w2e_multi_deinit"

    const val AW2E_MULTI_BONUS_VAR_1 = "aw2e_multi_bonus_var1"
    const val AW2E_MULTI_BONUS_VAR_2 = "aw2e_multi_bonus_var2"
    /**
     * These two values carry no prefix, so a comparison against them matches any entry named just
     * set_1 or set_2, whatever feature it belongs to.
     */
    const val AD_SET_1 = "set_1"
    const val AD_SET_2 = "set_2"
    const val ADMON_CONFIRMED_CLICK_SET1 = "admon_confirmed_click_set1"
    const val ADMON_CONFIRMED_CLICK_SET2 = "admon_confirmed_click_set2"
    /**
     * The letter-reveal values drop the admon_ prefix and read reveal2 where the names say V2.
     */
    const val ADMON_W2E_LETTER_REVEAL_V2_PAYER_VAR1 = "w2e_letter_reveal2_payer_var1"
    const val ADMON_W2E_LETTER_REVEAL_V2_PAYER_VAR2 = "w2e_letter_reveal2_payer_var2"
    const val ADMON_W2E_LETTER_REVEAL_V2_PAYER_VAR3 = "w2e_letter_reveal2_payer_var3"
    const val ADMON_W2E_LETTER_REVEAL_V2_NON_PAYER_VAR1 = "w2e_letter_reveal2_non_payer_var1"
    const val ADMON_W2E_LETTER_REVEAL_V2_NON_PAYER_VAR2 = "w2e_letter_reveal2_non_payer_var2"
    const val ADMON_W2E_LETTER_REVEAL_V2_NON_PAYER_VAR3 = "w2e_letter_reveal2_non_payer_var3"

    /**
     * The eca keys pair a control value ending in _cont with a variant value ending in _var, for
     * w2e, inter and banner; the abbreviation cont appears only in the strings.
     */
    const val ADMON_ECA_W2E_CONTROL = "admon_eca_w2e_cont"
    const val ADMON_ECA_W2E_VAR = "admon_eca_w2e_var"
    const val ADMON_ECA_INTER_CONTROL = "admon_eca_inter_cont"
    const val ADMON_ECA_INTER_VAR = "admon_eca_inter_var"
    const val ADMON_ECA_BANNER_CONTROL = "admon_eca_banner_cont"
    const val ADMON_ECA_BANNER_VAR = "admon_eca_banner_var"
    const val ADMON_MULTIPLE_BANNER_CONTROL = "admon_multiple_banner_cont"
    const val ADMON_MULTIPLE_BANNER_VAR = "admon_multiple_banner_var"
    const val ADMON_WORD_MASTER_WITH_ADS_VAR1 = "admon_word_master_var1"
    const val ADMON_WORD_MASTER_WITH_ADS_VAR2 = "admon_word_master_var2"
    const val ADMON_MULTIMED_VAR1 = "admon_multimed_var1"
    const val ADMON_MULTIMED_VAR2 = "admon_multimed_var2"
    const val ADMON_MULTIMED_VAR3 = "admon_multimed_var3"
    /**
     * The values insert single_ between prebid and banner, a word absent from the constant names.
     */
    const val ADMON_PREBID_BANNER_CACHING_VAR1 = "admon_prebid_single_banner_caching_var1"
    const val ADMON_PREBID_BANNER_CACHING_VAR2 = "admon_prebid_single_banner_caching_var2"
    /**
     * Unlike the surrounding families, these two are lone keys with no set or var counterparts.
     */
    const val ADMON_BANNER_REQUEST_TRACKING_FRACTION = "admon_banner_request_tracking_fraction"
    const val ADMON_CUSTOM_ADAPTER_FLOW_SWITCH = "admon_custom_adapter_flow_switch"
    const val ADMON_FORCE_CLOSE_INTER_SET1 = "admon_force_close_inter_set1"
    const val ADMON_FORCE_CLOSE_INTER_SET2 = "admon_force_close_inter_set2"
    const val ADMON_FORCE_CLOSE_INTER_MID_SET1 = "admon_force_close_inter_mid_set1"
    const val ADMON_FORCE_CLOSE_INTER_MID_SET2 = "admon_force_close_inter_mid_set2"
    const val ADMON_FORCE_CLOSE_W2E_SET1 = "admon_force_close_w2e_set1"
    const val ADMON_FORCE_CLOSE_W2E_SET2 = "admon_force_close_w2e_set2"
    /**
     * In the x-button group the word order of the value differs from the name: inter_force_close
     * in the string versus FORCE_CLOSE_INTER in the identifier, so search configs by value.
     */
    const val ADMON_FORCE_CLOSE_INTER_X_BUTTON_SET1 = "admon_inter_force_close_x_button_set1"
    const val ADMON_FORCE_CLOSE_INTER_X_BUTTON_SET2 = "admon_inter_force_close_x_button_set2"
    const val ADMON_FORCE_CLOSE_W2E_X_BUTTON_SET1 = "admon_w2e_force_close_x_button_set1"
    const val ADMON_FORCE_CLOSE_W2E_X_BUTTON_SET2 = "admon_w2e_force_close_x_button_set2"
    const val ADMON_FORCE_CLOSE_MID_PUZZLE_X_BUTTON_SET1 = "admon_mid_inter_force_close_x_button_set1"
    const val ADMON_FORCE_CLOSE_MID_PUZZLE_X_BUTTON_SET2 = "admon_mid_inter_force_close_x_button_set2"
    /**
     * Back-to-back x-button keys run to three sets per ad kind, one more than the other
     * force-close pairs.
     */
    const val ADMON_FORCE_CLOSE_BACK_TO_BACK_IT_X_BUTTON_SET1 = "admon_back_to_back_it_x_button_set1"
    const val ADMON_FORCE_CLOSE_BACK_TO_BACK_IT_X_BUTTON_SET2 = "admon_back_to_back_it_x_button_set2"
    const val ADMON_FORCE_CLOSE_BACK_TO_BACK_IT_X_BUTTON_SET3 = "admon_back_to_back_it_x_button_set3"
    const val ADMON_FORCE_CLOSE_BACK_TO_BACK_RV_X_BUTTON_SET1 = "admon_back_to_back_rv_x_button_set1"
    const val ADMON_FORCE_CLOSE_BACK_TO_BACK_RV_X_BUTTON_SET2 = "admon_back_to_back_rv_x_button_set2"
    const val ADMON_FORCE_CLOSE_BACK_TO_BACK_RV_X_BUTTON_SET3 = "admon_back_to_back_rv_x_button_set3"

    const val ADMON_PAYER_RV_COOLDOWN_VAR_1 = "admon_payer_rv_cooldown_var1"
    const val ADMON_PAYER_RV_COOLDOWN_VAR_2 = "admon_payer_rv_cooldown_var2"
    /**
     * Named with an AD_RUNTIME prefix but valued with admon_b2b, and each value ends in _new,
     * which the names omit.
     */
    const val AD_RUNTIME_BACK_TO_BACK_IT_ADS_SET1 = "admon_b2b_it_ads_set1_new"
    const val AD_RUNTIME_BACK_TO_BACK_IT_ADS_SET2 = "admon_b2b_it_ads_set2_new"
    const val AD_RUNTIME_BACK_TO_BACK_IT_ADS_SET3 = "admon_b2b_it_ads_set3_new"
    const val AD_RUNTIME_BACK_TO_BACK_RV_ADS_SET1 = "admon_b2b_rv_ads_set1_new"
    const val AD_RUNTIME_BACK_TO_BACK_RV_ADS_SET2 = "admon_b2b_rv_ads_set2_new"
    const val AD_RUNTIME_BACK_TO_BACK_RV_ADS_SET3 = "admon_b2b_rv_ads_set3_new"

    /**
     * The arvc keys follow the ampcb layout without a control key: two variants, each with an _ios
     * sibling.
     */
    const val ARVC_VAR_1 = "arvc_var1"
    const val ARVC_VAR_2 = "arvc_var2"
    const val ARVC_VAR_1_IOS = "arvc_var1_ios"
    const val ARVC_VAR_2_IOS = "arvc_var2_ios"

    const val ADMON_APP_OPEN_VAR_1 = "admon_appopen_var1"
    const val ADMON_APP_OPEN_VAR_2 = "admon_appopen_var2"
    const val ADMON_AUDIO_ADS_VAR_1 = "admon_audio_var1"
    const val ADMON_AUDIO_ADS_VAR_2 = "admon_audio_var2"
    const val ADMON_AUDIO_ADS_VAR_1_IOS = "admon_audio_var1_ios"
    const val ADMON_AUDIO_ADS_VAR_2_IOS = "admon_audio_var2_ios"

    /**
     * The names write SET_1 with an underscore, while the values use set1 without one.
     */
    const val ADMON_AUDIO_CACHING_NEW_SET_1 = "admon_audio_caching_new_set1"
    const val ADMON_AUDIO_CACHING_NEW_SET_2 = "admon_audio_caching_new_set2"

    const val BANNER_SURFACING_VAR1 = "banner_surfacing_var1"
    const val ADMON_AD_ON_INACTIVITY_SET1 = "admon_ad_on_inactivity_set1"
    const val ADMON_AD_ON_INACTIVITY_SET2 = "admon_ad_on_inactivity_set2"

    const val INTERSTITIAL_SURFACING_VAR1 = "interstitial_surfacing_var1"
    const val INTERSTITIAL_SURFACING_VAR2 = "interstitial_surfacing_var2"
    const val W2E_SURFACING_VAR1 = "w2e_surfacing_var1"
    const val W2E_SURFACING_VAR2 = "w2e_surfacing_var2"
    /**
     * The iOS w2e surfacing keys split further by a lat or non_lat suffix, giving four iOS strings
     * against two generic ones; nothing here chooses among them.
     */
    const val W2E_SURFACING_VAR1_IOS_NON_LAT = "w2e_surfacing_var1_ios_non_lat"
    const val W2E_SURFACING_VAR2_IOS_NON_LAT = "w2e_surfacing_var2_ios_non_lat"
    const val W2E_SURFACING_VAR1_IOS_LAT = "w2e_surfacing_var1_ios_lat"
    const val W2E_SURFACING_VAR2_IOS_LAT = "w2e_surfacing_var2_ios_lat"

    /**
     * The P2E wording in the names does not appear in the values, which run from
     * ad_tuning_tracker_var1 to var3 with no admon prefix.
     */
    const val ADMON_P2E_AD_TUNING_TRACKER_VAR1 = "ad_tuning_tracker_var1"
    const val ADMON_P2E_AD_TUNING_TRACKER_VAR2 = "ad_tuning_tracker_var2"
    const val ADMON_P2E_AD_TUNING_TRACKER_VAR3 = "ad_tuning_tracker_var3"
}
