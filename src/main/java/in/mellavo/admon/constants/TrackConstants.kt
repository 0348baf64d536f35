/*
 * Holds the fixed strings and numbers that the ad-tracking code refers to by name: event types,
 * eligibility reasons, ad network labels, feature names, a data file name, endpoint parts,
 * separators and size limits. All of them are compile-time constants in one object. Two read-only
 * maps at the end give an integer priority to eligibility reasons for App Open and Audio ads.
 * Their keys are the string values defined above, so an entry is identified by its text and not by
 * the constant's name. A `const val` is inlined into callers when they compile, so an edited value
 * only reaches code that is recompiled against this object. A few constants share a value, and
 * comparing by value cannot tell those apart.
 */
package `in`.mellavo.admon.constants

/**
 * AdMon tracking constants: event names, reasons, feature names and tracking settings.
 */
object TrackConstants {
    // ================================
    // File & Network Configuration
    // ================================
    const val TRACKING_DATA_FILE = "tracking_data.bin"
    /**
     * Stored as a complete https URL, with scheme and path, in one string. It contains ':', the
     * same character as TRACK_FIELD_SEPARATOR, so this value must not be split on that separator.
     */
    const val TRACK_SERVER_REST = "https://track.adtracker.example/tracking/rest"
    /**
     * None of the event, reason, network or feature strings in this object contains '^' or ':'.
     * Joining any of them with this separator or TRACK_FIELD_SEPARATOR and then splitting on the
     * same character gives back the original pieces.
     */
    const val TRACKING_SEPARATOR = "^"
    /**
     * Plain lowercase words with no slash, space or separator character, kept apart from the URL
     * string above.
     */
    const val SYNC_ACTION = "sync"
    const val TRACK_CONTROLLER = "track"

    // ================================
    // Tracking Limits
    // ================================
    const val MAX_TRACKING_CACHE_SIZE = 100
    /**
     * MAX_TRACKING_ONE_SHOT is 500, five times MAX_TRACKING_CACHE_SIZE (100) on the line above.
     * Both are plain Int counts.
     */
    const val MAX_TRACKING_ONE_SHOT = 500
    /**
     * The value is 30, and neither its name nor its Int type fixes a unit. The unit depends on the
     * code that reads it, so check that reader before changing the number.
     */
    const val TRACK_SYNC_INTERVAL = 30
    /**
     * 10,000,000 is 10^7 and fits easily in an Int. As the right operand of %, it keeps the last
     * seven decimal digits: 123456789 % 10000000 gives 3456789.
     */
    const val TRACK_MOD_VAL = 10000000

    // ================================
    // Main Event Types
    // ================================
    const val AD_TRACK_FEATURE_ELIGIBILITY = "feature_eligibility"
    /**
     * The event-type values are lowercase snake_case, unlike the PascalCase feature names further
     * down. Kotlin string equality is case-sensitive, so a snake_case value never matches its
     * PascalCase look-alike.
     */
    const val AD_TRACK_FEATURE_OVERRIDE = "feature_override"
    const val AD_TRACK_FEATURE_RUNTIME = "feature_runtime"
    const val AD_TRACK_RUNTIME_INVALID = "runtime_invalid"
    const val AD_TRACK_RUNTIME_VALUE_MISMATCH = "runtime_value_mismatch"
    const val AD_TRACK_RUNTIME_VARIANT = "runtime_variant"
    const val AD_TRACK_DT_FLAG = "dt_flag"
    const val AD_TRACK_HEALTH = "health"
    const val AD_TRACK_ERROR = "error"
    const val AD_TRACK_FLOW_LOGIC = "flow_logic"

    // ================================
    // Feature Eligibility Reasons
    // ================================
    const val AD_TRACK_AD_EXCEED_NOT_SHOWN = "ad_exceed_not_shown"
    /**
     * Several of the reason strings below are keys in AD_APP_OPEN_TRACKING_PRIORITY or
     * AD_AUDIO_AD_TRACKING_PRIORITY. Renaming the constant is harmless, but changing its value
     * also changes the map key.
     */
    const val AD_TRACK_NO_AD = "no_ad"
    const val AD_TRACK_DATA_ABSENT = "data_absent"
    const val AD_TRACK_TABLET_USER = "tablet_user"
    const val AD_TRACK_STACK_CLEARED = "stack_cleared"
    const val AD_TRACK_SOUND_CHECK_FAILED = "sound_check_failed"
    /**
     * Maps to 1 in AD_AUDIO_AD_TRACKING_PRIORITY.
     */
    const val AD_TRACK_SOUND_NOT_ON = "sound_not_on"
    const val AD_TRACK_SOUND_TRACKING = "sound_tracking"
    /**
     * Maps to 0 in AD_AUDIO_AD_TRACKING_PRIORITY, the smallest number in that map.
     */
    const val AD_TRACK_PNP_STATUS = "pnp_status"
    /**
     * Maps to 2 in AD_AUDIO_AD_TRACKING_PRIORITY.
     */
    const val AD_TRACK_GRID_CELL_OVERLAP = "grid_cell_overlap"
    /**
     * Maps to 0 in AD_APP_OPEN_TRACKING_PRIORITY, the smallest number in that map.
     */
    const val AD_TRACK_MIN_SESSION = "min_session"
    /**
     * Maps to 2 in AD_APP_OPEN_TRACKING_PRIORITY. It is a different string from
     * AD_TRACK_PUZZLE_GAP_LIMIT ("puzzle_gap_limit"), which the audio map uses instead.
     */
    const val AD_TRACK_PUZZLE_GAP = "puzzle_gap"
    const val AD_TRACK_GRANT_APPROVED = "grant_approved"
    const val AD_TRACK_WALLET_BALANCE_CAP = "wallet_balance_cap"
    /**
     * Maps to 9 in AD_AUDIO_AD_TRACKING_PRIORITY.
     */
    const val AD_TRACK_PUZZLE_LEFT_WORDS = "puzzle_left_words"
    const val AD_TRACK_TIME_LIMIT_THRESHOLD = "time_limit_threshold"
    /**
     * The name says "no_show" but the value is "not_shown_threshold". Search the tracked data by
     * the value.
     */
    const val AD_TRACK_NO_SHOW_THRESHOLD = "not_shown_threshold"
    const val AD_TRACK_LIVE_REQUEST_THRESHOLD = "live_request_threshold"
    /**
     * Maps to 1 in AD_APP_OPEN_TRACKING_PRIORITY.
     */
    const val AD_TRACK_FREQUENCY_GAP = "frequency_gap"
    /**
     * A network label placed among the eligibility reasons. Like AD_TRACK_UNITY_NETWORK below, it
     * is a bare lowercase network name, the same style as the Ad Providers group.
     */
    const val AD_TRACK_IRONSOURCE_NETWORK = "ironsource"
    const val AD_TRACK_RV_LADDER = "rv_ladder"
    const val AD_TRACK_UNITY_NETWORK = "unity"

    // ================================
    // Config Tracking
    // ================================
    const val AD_TRACK_CONFIG_SAVED = "config_saved"
    const val AD_TRACK_CONFIG_LOADED = "config_loaded"
    const val AD_TRACK_CONFIG_OPTED = "config_opted"
    const val AD_TRACK_CONFIG_DOWNLOAD_ATTEMPT = "config_download_attempt"
    const val AD_TRACK_CONFIG_DOWNLOADED = "config_downloaded"
    const val AD_TRACK_JSON_DOWNLOAD_ERROR = "json_download_error"
    const val AD_TRACK_JSON_DOWNLOAD_SUCCESS = "json_download_success"

    // ================================
    // Ad Unit Initialization
    // ================================
    const val AD_TRACK_AD_UNIT_INIT = "ad_unit_init"
    /**
     * "ad_unit_init" and "ad_unit_initialize" are different strings. A startsWith("ad_unit_init")
     * check matches both.
     */
    const val AD_TRACK_AD_UNIT_INITIALIZE = "ad_unit_initialize"
    const val AD_TRACK_MULTIPLE_INTERSTITIALS = "multiple_interstitials"
    /**
     * The value is "multiple_banners", not the PascalCase "MultipleBanner" of
     * AD_TRACK_FEATURE_MULTIPLE_BANNERS, which is also singular. A lookup by one spelling never
     * finds the other.
     */
    const val AD_TRACK_MULTIPLE_BANNERS = "multiple_banners"
    const val AD_TRACK_INIT_STATUS = "init_status"
    const val AD_TRACK_INIT_START = "init_start"
    const val AD_TRACK_INIT_REQUEST = "init_request"
    /**
     * Has the same value as TRACK_INIT_CALLBACK in the System Events group, so the two constants
     * cannot be told apart once stored or compared.
     */
    const val AD_TRACK_INIT_CALLBACK = "init_callback"
    const val AD_TRACK_INIT_CALLBACK_ECA = "init_callback_eca"
    const val AD_TRACK_NORMAL_INIT = "normal_init"
    const val AD_TRACK_SELECTIVE_INIT = "selective_init"
    const val AD_TRACK_SELECTIVE_DE_INIT = "selective_de_init"
    const val AD_TRACK_DEFAULT_CONFIG = "default_config"
    const val AD_TRACK_TRIGGER_FAIL = "trigger_fail"
    const val AD_TRACK_MEDIATION_INIT = "mediation_init"
    /**
     * The ILRD labels all follow the pattern network-name plus "_ilrd", except
     * TRACK_BRIGHT_SDK_ILRD, whose value is "bright_ilrd".
     */
    const val AD_TRACK_ADMOB_ILRD = "admob_ilrd"
    const val AD_TRACK_PREBID_ILRD = "prebid_ilrd"
    const val AD_TRACK_AUDIO_ILRD = "audio_ilrd"
    const val AD_TRACK_MAX_ILRD = "max_ilrd"
    const val AD_TRACK_POSTBID_ILRD = "postbid_ilrd"
    const val AD_TRACK_AIRPLANE_MODE_ON = "airplane_mode_on"
    const val AD_TRACK_AIRPLANE_MODE_OFF = "airplane_mode_off"
    const val AD_TRACK_CODE_INIT_CALLBACK = "code_init_callback"
    const val AD_TRACK_INTERSTITIAL_INIT = "interstitial_init"
    const val AD_TRACK_APP_OPEN_INIT = "app_open_init"
    const val AD_TRACK_W2E_INIT = "w2e_init"
    const val AD_TRACK_BANNER_INIT = "banner_init"
    const val AD_TRACK_BN_UNCLICKABLE = "bn_unclickable"
    const val AD_TRACK_FRESH = "fresh"
    const val AD_TRACK_AD_TRIGGER_DETAILED = "ad_trigger_detailed"

    // ================================
    // Memory Tracking
    // ================================
    const val AD_TRACK_MEMORY = "memory"
    const val AD_TRACK_MEMORY_TRACKING = "memory_tracking"
    const val AD_TRACK_MEMORY_TRACKING_SESSION_START = "memory_tracking_session_start"
    const val AD_TRACK_SESSION_START_MULTIPLIER = "session_start_multiplier"
    const val AD_TRACK_SESSION_START_MEMORY = "session_start_memory"
    const val AD_TRACK_AFTER_LOAD_MULTIPLIER = "after_load_multiplier"

    // ================================
    // Ad Lifecycle Events - Banner/Flutter
    // ================================
    const val AD_TRACK_FLUTTER_BANNER = "flutter_banner"
    /**
     * PascalCase, unlike the snake_case "flutter_banner" above it in the same group.
     */
    const val AD_TRACK_FLUTTER_BANNER_FLOW_V2 = "FlutterBannerFlowV2"
    const val AD_TRACK_FEATURE_MULTIPLE_BANNERS = "MultipleBanner"
    /**
     * Has the same value "banner" as CUSTOM_ADAPTER_BANNER_AD_TYPE, and AD_TRACK_INTERSTITIAL
     * matches CUSTOM_ADAPTER_INTERSTITIAL_AD_TYPE the same way.
     */
    const val AD_TRACK_BANNER = "banner"
    const val AD_TRACK_LOGO_POSITION = "logo_position"
    const val AD_TRACK_INTERSTITIAL = "interstitial"

    // ================================
    // Ad Loading Events
    // ================================
    const val AD_TRACK_LOAD_FAIL = "load_fail"
    const val AD_TRACK_PRELOAD_REQUEST_START = "preload_request_start"
    const val AD_TRACK_REQUEST = "request"
    const val AD_TRACK_REQUEST_START = "request_start"
    const val AD_TRACK_REQUEST_EXTERNAL_START = "request_external_start"
    const val AD_TRACK_REQUEST_EXTERNAL = "request_external"
    const val AD_TRACK_REQUEST_COMPARE = "request_compare"
    const val AD_TRACK_REQUEST_PING = "request_ping"
    /**
     * "request_failed" and AD_TRACK_REQUEST_FAIL's "request_fail" differ only by the trailing
     * "ed". An exact match on one does not catch the other, but startsWith("request_fail") catches
     * both.
     */
    const val AD_TRACK_REQUEST_FAILED = "request_failed"
    const val AD_TRACK_REQUEST_FAIL = "request_fail"
    const val AD_TRACK_REQUEST_TIMEOUT = "request_timeout"
    const val AD_TRACK_MAX_ADS_LOADED = "max_ads_loaded"
    const val AD_TRACK_DEDUCT = "deduct"

    // ================================
    // User State & Consent
    // ================================
    const val AD_TRACK_IN_ORGANIC_ACTIVE = "in_organic_active"
    const val AD_TRACK_USER_ACTIVE = "user_active"
    const val AD_TRACK_CONSENT_SDK = "consent_sdk"
    const val AD_TRACK_CONSENT = "consent"
    const val AD_TRACK_USER_OPT_OUT = "user_opt_out"
    const val AD_TRACK_ADVERTISING_TOKEN = "advertising_token"
    const val AD_TRACK_GENERATE_IDENTITY = "generate_identity"
    const val AD_TRACK_GRANT = "grant"
    const val AD_TRACK_APP_MINIMIZE = "app_minimize"
    const val AD_TRACK_APP_RESUME = "app_resume"
    const val AD_TRACK_APP_OPEN_TRIGGER = "app_open_trigger"
    /**
     * The value is "launch_cooldown_time", with a suffix the name lacks. It maps to 3 in
     * AD_APP_OPEN_TRACKING_PRIORITY, tied with the IT and W2E cooldowns.
     */
    const val AD_TRACK_APP_LAUNCH_COOLDOWN = "launch_cooldown_time"
    const val AD_TRACK_CALENDAR_DAY = "calendar_day"
    /**
     * PascalCase, unlike the other user-state values in this group.
     */
    const val AD_TRACK_P2E_AD_TUNING = "P2EAdTuning"
    const val AD_TRACK_W2E = "w2e"
    const val AD_TRACK_MID_INTERSTITIAL = "mid_interstitial"
    const val AD_TRACK_HARD_LAUNCH = "hard_launch"
    const val AD_TRACK_SOFT_LAUNCH = "soft_launch"
    const val AD_TRACK_LAT_USER = "lat_user"
    const val AD_TRACK_USER_CLOSE = "user_close"
    const val AD_TRACK_USER_INACTIVITY = "user_inactivity"
    /**
     * Maps to 8 in AD_AUDIO_AD_TRACKING_PRIORITY.
     */
    const val AD_TRACK_PUZZLE_OPEN_COOLDOWN = "puzzle_open_cooldown"
    const val AD_TRACK_PHASE_CHANGE = "phase_change"
    const val AD_TRACK_PHASE_REVERTED_CHANGE = "phase_reverted_change"
    const val AD_TRACK_REVOKE = "revoke"
    const val AD_TRACK_LAUNCH_SWITCH = "launch_switch"
    const val AD_TRACK_UID = "uid"
    const val AD_TRACK_USER_EMAIL = "user_email"
    /**
     * Maps to 3 in AD_APP_OPEN_TRACKING_PRIORITY and 6 in AD_AUDIO_AD_TRACKING_PRIORITY. If this
     * value were ever made equal to the W2E cooldown string, mapOf would keep only the later pair,
     * and the audio map would hold 7 for both.
     */
    const val AD_TRACK_IT_AD_COOLDOWN = "it_ad_cooldown"
    /**
     * Maps to 3 in AD_APP_OPEN_TRACKING_PRIORITY and 7 in AD_AUDIO_AD_TRACKING_PRIORITY.
     */
    const val AD_TRACK_W2E_AD_COOLDOWN = "w2e_ad_cooldown"
    /**
     * Maps to 5 in AD_AUDIO_AD_TRACKING_PRIORITY.
     */
    const val AD_TRACK_AUDIO_AD_COOLDOWN = "audio_ad_cooldown"
    /**
     * The value keeps the capital "RV" inside otherwise lowercase text, so a match must use that
     * exact case.
     */
    const val AD_TRACK_ADMON_PAYER_RV_COOLDOWN = "admon_payer_RV_cooldown"
    const val AD_TRACK_PAYER_FLAG = "payer_flag"
    /**
     * The value is "audio_ads_seen_limit", with a plural "ads" the name lacks. It maps to 4 in
     * AD_AUDIO_AD_TRACKING_PRIORITY.
     */
    const val AD_TRACK_AUDIO_AD_SEEN_LIMIT = "audio_ads_seen_limit"
    const val AD_TRACK_AUDIO = "audio"
    const val AD_TRACK_AUDIO_ADS_REWARDED = "audio_rewarded"
    const val AD_TRACK_AUDIO_ADS_SKIPPABLE = "audio_skippable"
    const val AD_TRACK_PUZZLE_NUM = "puzzle_num"
    const val AD_TRACK_PUZZLE_CLEAR = "puzzle_clear"

    // ================================
    // Ad Tracking Details
    // ================================
    const val AD_TRACK_AD_TRACKING_AUDIO = "ad_tracking_audio"
    const val AD_TRACK_PRICE_CEILING_SET = "price_ceiling_set"
    const val AD_TRACK_VIEW_REQUEST = "view_request"
    const val AD_TRACK_GAME_VIEW_REQUEST = "game_view_request"
    const val AD_TRACK_AVAILABLE = "available"
    /**
     * PascalCase among mostly snake_case values.
     */
    const val AD_TRACK_NO_ADS_PRICING = "NoAdsPricing"
    /**
     * Uses the ADMON_ prefix and the bare value "attempt", which has no context of its own.
     * Anything that tells it apart from other events must come from the fields stored beside it.
     */
    const val ADMON_AD_TRACK_FORCE_CLOSE_ATTEMPT = "attempt"
    const val ADMON_AD_TRACK_X_BUTTON_VIEW = "x_button_view"
    /**
     * camelCase "multiMediationRvCaching", a third casing style beside snake_case and PascalCase.
     */
    const val AD_TRACK_MULTI_MED_RV_CACHING = "multiMediationRvCaching"
    /**
     * The name says RV caching V3 but the value is "multiple_w2e". The feature name
     * AD_TRACK_FEATURE_RV_CACHING_V3 is the separate "RVCachingV3".
     */
    const val AD_TRACK_RV_CACHING_V3 = "multiple_w2e"
    const val AD_TRACK_MULTI_MED_IT_CACHING = "multiMediationItCaching"
    const val AD_TRACK_TOASTER_VIEW = "toaster_view"
    const val AD_TRACK_TOASTER_CLOSE = "toaster_close"
    const val AD_TRACK_BACK_TO_BACK_ADS_RV = "back_to_back_rv"
    const val AD_TRACK_BACK_TO_BACK_ADS_IT = "back_to_back_it"
    const val AD_TRACK_BACK_TO_BACK_ADS_VIEW = "b2b_ads_view"
    const val AD_TRACK_BACK_TO_BACK_ADS_FIRST_AD_COMPLETE = "b2b_ads_first_ad_complete"
    const val AD_TRACK_BACK_TO_BACK_ADS_SECOND_AD_COMPLETE = "b2b_ads_second_ad_complete"
    /**
     * Spelled "Personalisation" with an s. TRACK_IT_PERSONALISATION's value uses "personalization"
     * with a z, so the two never match each other.
     */
    const val AD_TRACK_IT_ADS_PERSONALISATION = "ItAdsPersonalisation"
    const val AD_TRACK_PCF_SET = "pcf_set"
    const val AD_TRACK_STA_TRANSITION_ELIGIBILITY_FAIL = "transition_eligibility_fail"
    const val AD_TRACK_ALT_ADUNIT_INIT = "alt_adunit_init"
    const val AD_TRACK_DEFAULT_PHASE = "default_phase"
    const val AD_TRACK_DEFAULT_REVERTED = "default_reverted"
    const val AD_TRACK_LIMITED_AD_TYPE_PHASE = "limited_ad_type_phase"
    const val AD_TRACK_PLACEMENT_TYPE_INFO = "placement_type_info"
    const val AD_TRACK_RV_IN_IT_ELIGIBILITY = "rv_in_it_eligibility"
    const val AD_TRACK_BACK_TO_BACK_ADS_AVAILABILITY = "b2b_ads_availability"
    const val AD_TRACK_COUNTRY_ELIGIBILITY = "country_eligibility"
    const val AD_TRACK_IMPS_ELIGIBILITY = "imps_eligibility"
    /**
     * The value is "game_specific" with no "eligibility" suffix. It maps to 11 in
     * AD_AUDIO_AD_TRACKING_PRIORITY, the largest number in that map.
     */
    const val AD_TRACK_GAME_SPECIFIC_ELIGIBILITY = "game_specific"
    const val AD_TRACK_BACK_TO_BACK_ADS_ELIGIBILITY = "b2b_ads_eligibility"
    const val AD_TRACK_SHOW_AUDIO_CPM = "show_audio_cpm"
    /**
     * Uses the TRACK_ prefix without AD_, like the other TRACK_ constants.
     */
    const val TRACK_ELIGIBILITY = "eligibility"
    const val AD_TRACK_DAU_DAYS = "dau_days"
    const val AD_TRACK_SCREEN_TRANSITION = "screen_transition"

    // ================================
    // Ad Network Events
    // ================================
    const val AD_TRACK_PS_CUSTOM_ADAPTER = "ps_custom_adapter"
    const val AD_TRACK_PS_CUSTOM_ADAPTER_EXTERNAL = "ps_custom_adapter_external"
    const val AD_TRACK_PS_CUSTOM_ADAPTER_INTERNAL = "ps_custom_adapter_internal"
    /**
     * The three ad-type values are bare words, and "banner" and "interstitial" repeat
     * AD_TRACK_BANNER and AD_TRACK_INTERSTITIAL.
     */
    const val CUSTOM_ADAPTER_BANNER_AD_TYPE = "banner"
    const val CUSTOM_ADAPTER_INTERSTITIAL_AD_TYPE = "interstitial"
    const val CUSTOM_ADAPTER_VIDEO_AD_TYPE = "video"

    // ================================
    // Ad Events - Core
    // ================================
    const val AD_TRACK_COMPLETED = "completed"
    const val AD_TRACK_CONFIRM_CLICK = "confirmed_click"
    const val AD_TRACK_CLICK = "click"
    /**
     * "force_close" is a different string from AD_TRACK_AD_FORCE_CLOSE's "ad_force_close". A
     * contains("force_close") check matches both.
     */
    const val AD_TRACK_FORCE_CLOSE = "force_close"
    const val AD_TRACK_AD_SWITCH = "ad_switch"
    const val AD_TRACK_AD_SHOWN = "ad_shown"
    const val AD_TRACK_AD_TRIGGER = "ad_trigger"
    const val AD_TRACK_AD_FLUSH = "ad_flushed"
    /**
     * Maps to 10 in AD_AUDIO_AD_TRACKING_PRIORITY. AD_TRACK_NOT_AVAILABLE ("not_available") and
     * AD_TRACK_AVAILABLE ("available") are separate strings that this one contains as substrings.
     */
    const val AD_TRACK_AD_NOT_AVAILABLE = "ad_not_available"
    const val AD_TRACK_AD_NOT_LOADED = "ad_not_loaded"
    const val AD_TRACK_AD_NOT_SHOWN = "ad_not_shown"
    const val AD_TRACK_AD_NOT_HIGHEST = "ad_not_highest"
    const val AD_TRACK_AD_ON_INACTIVITY = "ad_on_inactivity"
    const val AD_TRACK_AD_DESTROY = "ad_destroy"
    const val AD_TRACK_AD_CRASHES_BOUNCE = "ad_crashes_bounce"
    const val AD_TRACK_CLOSE = "close"
    const val AD_TRACK_PAUSE = "pause"
    const val AD_TRACK_RESUME = "resume"
    const val AD_TRACK_RESET = "reset"
    const val AD_TRACK_MUTE = "mute"
    const val AD_TRACK_SKIPPED = "skipped"
    const val AD_TRACK_START = "start"
    const val AD_TRACK_STOPPED = "stopped"
    const val AD_TRACK_END = "end"
    const val AD_TRACK_VIDEO_COMPLETE = "video_completed"
    const val AD_TRACK_APP_OPEN = "app_open"
    const val AD_TRACK_NEW_ITERATION = "new_iteration"
    const val AD_TRACK_EXCEPTION = "exception"
    const val AD_TRACK_RETRY = "retry"
    const val AD_TRACK_RETRY_ITERATION = "retry_iteration"
    const val AD_TRACK_FIREBASE_VALIDATION = "firebase_validation"
    const val AD_TRACK_GAME_SHOW = "game_show"
    const val AD_TRACK_GAME_RETURN = "game_return"
    /**
     * "failed", "fail" and "load_fail" are three distinct values. Only exact comparison keeps them
     * apart, since the first two share the prefix "fail".
     */
    const val AD_TRACK_FAILED = "failed"
    const val AD_TRACK_VIEW_FAIL = "view_fail"
    const val AD_TRACK_LOAD_MAX = "load_max"
    const val AD_TRACK_LOAD = "load"
    const val AD_TRACK_VIEW = "view"
    const val AD_TRACK_VIEW_ERROR = "view_error"
    const val AD_TRACK_VIEW_CPM = "view_cpm"
    const val AD_TRACK_VIEW_CACHING_CPM = "view_caching_cpm"
    const val AD_TRACK_DESTROY = "destroy"
    const val AD_TRACK_LOAD_STATUS = "load_status"
    const val AD_TRACK_HIDDEN = "hidden"
    const val AD_TRACK_REVERTED = "reverted"
    const val AD_TRACK_FAIL = "fail"
    const val AD_TRACK_SUCCESS = "success"
    const val AD_TRACK_SHOW = "show"
    /**
     * AD_TRACK_TRUE and AD_TRACK_FALSE equal what Kotlin's Boolean.toString() returns, so
     * true.toString() == AD_TRACK_TRUE holds.
     */
    const val AD_TRACK_TRUE = "true"
    const val AD_TRACK_FALSE = "false"
    const val AD_TRACK_NORMAL = "normal"

    // ================================
    // Ad Tracking Types
    // ================================
    const val AD_TRACK_AD_TRACKING_MAX = "ad_tracking_max"
    /**
     * "ad_tracking_admon" is a prefix of both "ad_tracking_admon_prebid" here and
     * AD_TRACKING_ADMON_BRIGHT's "ad_tracking_admon_bright". A startsWith check on this value
     * matches all three.
     */
    const val AD_TRACK_AD_TRACKING_ADMON = "ad_tracking_admon"
    const val AD_TRACK_AD_TRACKING_PREBID = "ad_tracking_admon_prebid"
    const val AD_TRACK_AD_TRACKING_ID = "ad_tracking_id"
    const val AD_TRACK_HISTORIC_DATA_TRACKING = "historic_data_tracking"
    const val AD_TRACK_HISTORIC_PLACEMENT_TRACKING = "historic_placement_tracking"
    const val AD_TRACK_DEV = "ad_tracking_dev"
    const val AD_TRACK_AD_TRACKING_CREATIVE = "ad_tracking_creative"
    /**
     * The value "ad_tracking_max_l" starts with AD_TRACK_AD_TRACKING_MAX's "ad_tracking_max", so a
     * prefix test on the latter also matches this one.
     */
    const val AD_TRACK_LATENCY_TRACKING = "ad_tracking_max_l"

    // ================================
    // Ad Providers
    // ================================
    const val AD_TRACK_MAX_MEDIATION = "max_mediation"
    /**
     * The provider labels are lowercase bare names. Only the "_ilrd" variants add a suffix.
     */
    const val AD_TRACK_OBLATEC = "oblatec"
    const val AD_TRACK_OBLATEC_ILRD = "oblatec_ilrd"
    const val AD_TRACK_EVTAVIO = "evtavio"
    const val AD_TRACK_EVTAVIO_ILRD = "evtavio_ilrd"
    const val AD_TRACK_VERVE_NETWORK = "verve"
    const val AD_TRACK_FYBER_NETWORK = "fyber"
    const val AD_TRACK_GAM_NETWORK = "gam"
    const val AD_TRACK_VUNGLE_NETWORK = "vungle"
    const val AD_TRACK_CHARTBOOST_NETWORK = "chartboost"
    const val AD_TRACK_BIDMACHINE_NETWORK = "bidmachine"
    const val AD_TRACK_INMOBI_NETWORK = "inmobi"

    // ================================
    // System Events
    // ================================
    const val TRACK_INIT_CALLBACK = "init_callback"
    /**
     * Connection-type labels; "no_internet", "mobile_data" and "wifi" are three distinct lowercase
     * strings.
     */
    const val TRACK_NO_INTERNET = "no_internet"
    const val TRACK_MOBILE_DATA = "mobile_data"
    const val TRACK_WIFI = "wifi"
    const val TRACK_USER_FREQUENCY_INCREASES = "user_frequency_increase"
    /**
     * Differs from TRACKING_SEPARATOR ('^'). It appears in TRACK_SERVER_REST, and in no other
     * string value of this object.
     */
    const val TRACK_FIELD_SEPARATOR = ":"
    const val TRACK_IT_PERSONALISATION = "it_personalization"

    // ================================
    // Force Close & Puzzle Limits
    // ================================
    const val AD_TRACK_AD_FORCE_CLOSE = "ad_force_close"
    /**
     * Maps to 3 in AD_AUDIO_AD_TRACKING_PRIORITY. It is a distinct key from AD_TRACK_PUZZLE_GAP,
     * which ranks in the App Open map instead.
     */
    const val AD_TRACK_PUZZLE_GAP_LIMIT = "puzzle_gap_limit"

    // ================================
    // Feature Names
    // ================================
    const val AD_TRACK_FEATURE_APP_OPEN = "AppOpen"

    // ================================
    // Mediation & Integration
    // ================================
    const val AD_TRACK_MEDIATION_ADUNITS = "mediation_adunits"
    /**
     * Both mediation labels share the prefix "mediation_", as does AD_TRACK_MEDIATION_INIT.
     */
    const val AD_TRACK_MEDIATION_INTEGRATION = "mediation_integration"

    // ================================
    // Miscellaneous
    // ================================
    const val AD_TRACK_AMPRELOAD = "ad_tracking_ampreload"
    /**
     * Starts with "historic_" like the two historic tracking values in the Ad Tracking Types
     * group. A prefix match on "historic_" catches all three.
     */
    const val AD_TRACK_HISTORIC_DEBUG = "historic_debug"
    const val AD_TRACK_ADAPTIVE_BANNER = "adaptive"
    /**
     * PascalCase "DoubleBanners", unlike "adaptive" on the line above.
     */
    const val AD_TRACK_DOUBLE_BANNER = "DoubleBanners"
    const val AD_TRACK_SESSION_START = "session_start"
    const val AD_TRACK_DEBUG = "debug"
    /**
     * The value is "bright_ilrd", not "bright_sdk_ilrd", while TRACK_BRIGHT_SDK_POPUP below spells
     * "brightsdk" as one word.
     */
    const val TRACK_BRIGHT_SDK_ILRD = "bright_ilrd"

    // ================================
    // Other Events
    // ================================
    const val AD_TRACK_NOT_AVAILABLE = "not_available"
    const val TRACK_BRIGHT_SDK_POPUP = "brightsdk_popup"
    /**
     * "fm1" and "fm2" differ only in the last character.
     */
    const val AD_TRACK_FLOOR_MULTIPLIER_1 = "fm1"
    const val AD_TRACK_FLOOR_MULTIPLIER_2 = "fm2"

    // ================================
    // Features & Other Events
    // ================================
    const val TRACK_LOAD_SUCCESS = "load_success"
    /**
     * Lowercase snake_case values and PascalCase feature names are mixed in this group from here
     * down. Check the case of each value before comparing against it.
     */
    const val AD_TRACK_NOT_ELIGIBLE_ANY_FLOW = "not_eligible_any_flow"
    const val AD_TRACK_RV_CLAIM = "rv_claim"
    /**
     * The feature name "ScreenTransition" and the event AD_TRACK_SCREEN_TRANSITION
     * ("screen_transition") are separate strings that differ only in case and underscore.
     */
    const val AD_TRACK_FEATURE_SCREEN_TRANSITION = "ScreenTransition"
    const val AD_TRACK_FEATURE_W2E_LETTER_REVEAL_V2 = "W2eLetterRevealV2"
    const val AD_TRACK_FEATURE_REDUCED_REWARDED_VIDEO = "ReducedRewardedVideo"
    const val AD_TRACK_FEATURE_BANNER_POSITION = "BannerPosition"
    const val AD_TRACK_FEATURE_UID_INTEGRATION = "UIDIntegration"
    const val AD_TRACK_FEATURE_EARLY_COHORT = "EarlyCohort"
    const val AD_TRACK_FEATURE_ADS_ON_INACTIVITY = "AdsOnInactivity"
    const val AD_TRACK_FEATURE_AD_SURFACING = "AdSurfacing"
    const val AD_TRACK_FEATURE_AUDIO_AD = "AudioAd"
    const val AD_TRACK_FEATURE_FORCE_CLOSE_V2 = "ForceCloseV2"
    /**
     * The feature values below are PascalCase and unique within this object. Two of them,
     * RVCaching and RVCachingV3, differ only by the "V3" suffix, so startsWith("RVCaching")
     * matches both.
     */
    const val AD_TRACK_FEATURE_IT_CACHING_V3 = "ITCachingV3"
    const val AD_TRACK_FEATURE_DT_BUILD = "DTBuild"
    const val AD_TRACK_FEATURE_BACK_TO_BACK_ADS = "BackToBackAds"
    const val AD_TRACK_FEATURE_POSTBID_INTEGRATION = "PostBidIntegration"
    const val AD_TRACK_FEATURE_LIMITED_AD_TYPES_INIT = "LimitedAdTypesInit"
    const val AD_TRACK_FEATURE_AUDIO_MEDIATED_LAYER = "AudioMediatedLayer"
    const val AD_TRACK_FEATURE_FORCE_CLOSE = "ForceClose"
    const val AD_TRACK_FEATURE_SELECTIVE_INIT = "SelectiveInit"
    const val AD_TRACK_FEATURE_PREBID = "Prebid"
    const val AD_TRACK_FEATURE_PRICE_CEILING_BANNER = "PriceCeilingBanner"
    const val AD_TRACK_FEATURE_BRIGHT_SDK = "BrightSdk"
    const val AD_TRACK_FEATURE_RV_AFTER_REWARD = "RVAfterReward"
    const val AD_TRACK_FEATURE_RV_CACHING = "RVCaching"
    const val AD_TRACK_FEATURE_RV_CACHING_V3 = "RVCachingV3"
    /**
     * Mixed-case "CoolDown", while the cooldown event values spell it as the single lowercase word
     * "cooldown".
     */
    const val AD_TRACK_FEATURE_RV_PAYER_COOLDOWN = "RVPayerCoolDown"
    const val AD_TRACK_FEATURE_AUDIO_ADS_CACHING = "AudioAdsCaching"
    const val AD_TRACK_FEATURE_CUSTOM_ADAPTER = "CustomAdapter"
    const val AD_TRACK_FEATURE_MEMORY_TRACKING = "MemoryTracking"
    const val AD_TRACK_WORD_MASTER_WITH_ADS = "WordMasterWithAds"
    /**
     * Uses the AD_TRACKING_ prefix rather than AD_TRACK_. The value begins with "admon_" instead
     * of "ad_tracking_".
     */
    const val AD_TRACKING_MYSTERY_BOX = "admon_w2e_mystery_box"
    const val AD_TRACKING_WORD_MASTER = "word_master"
    const val AD_TRACKING_PB = "ad_tracking_pb"
    const val AD_TRACKING_IS_ELIGIBLE = "is_eligible"
    /**
     * The last constant; the two priority maps follow. Each map is built with mapOf and keeps its
     * entries in the order written. The App Open map gives the value 3 to three keys, and the
     * Audio map gives each of its twelve keys a distinct value from 0 to 11.
     */
    const val AD_TRACKING_ADMON_BRIGHT = "ad_tracking_admon_bright"

    /**
     * Priority configuration for App Open ads tracking
     * AD_APP_OPEN_TRACKING_PRIORITY map.
     */
    val AD_APP_OPEN_TRACKING_PRIORITY = mapOf(
        AD_TRACK_MIN_SESSION to 0,
        AD_TRACK_FREQUENCY_GAP to 1,
        AD_TRACK_PUZZLE_GAP to 2,
        AD_TRACK_IT_AD_COOLDOWN to 3,
        AD_TRACK_W2E_AD_COOLDOWN to 3,
        AD_TRACK_APP_LAUNCH_COOLDOWN to 3,
    )

    /**
     * Priority configuration for Audio Ad tracking
     * AD_AUDIO_AD_TRACKING_PRIORITY map.
     */
    val AD_AUDIO_AD_TRACKING_PRIORITY = mapOf(
        AD_TRACK_PNP_STATUS to 0,
        AD_TRACK_SOUND_NOT_ON to 1,
        AD_TRACK_GRID_CELL_OVERLAP to 2,
        AD_TRACK_PUZZLE_GAP_LIMIT to 3,
        AD_TRACK_AUDIO_AD_SEEN_LIMIT to 4,
        AD_TRACK_AUDIO_AD_COOLDOWN to 5,
        AD_TRACK_IT_AD_COOLDOWN to 6,
        AD_TRACK_W2E_AD_COOLDOWN to 7,
        AD_TRACK_PUZZLE_OPEN_COOLDOWN to 8,
        AD_TRACK_PUZZLE_LEFT_WORDS to 9,
        AD_TRACK_AD_NOT_AVAILABLE to 10,
        AD_TRACK_GAME_SPECIFIC_ELIGIBILITY to 11,
    )
}
