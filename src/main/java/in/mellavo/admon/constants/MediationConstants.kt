/*
 * Holds the shared string and integer keys used across the ad mediation code: mediation source
 * names, codes and ids, network name keys and their short forms, ad and placement type ids, event
 * names, request and destroy reasons, and adapter error codes. Nearly all members are const vals
 * in one companion object, which the compiler inlines at each use, so they can appear in when
 * branches and annotations. The lists and maps are ordinary vals, built once when the companion is
 * first initialized. Several groups reuse the same raw value for different meanings, so a caller
 * must know which group a value came from.
 */
package `in`.mellavo.admon.constants

/**
 * The class has no members of its own, so every key is reached through the class name, as in
 * MediationConstants.AD_PROD.
 */
class MediationConstants {
    companion object {
        /**
         * Only the string values matter at runtime. Renaming a constant changes nothing, but
         * changing its text changes every comparison that uses it.
         */
        const val AD_MIN_FLOOR = "min_floor"
        const val AD_MIN_CEIL = "min_ceil"

        const val AD_MAX_FLOOR = "max_floor"
        const val AD_NO_FLOOR = "no_floor"

        const val AD_FLOOR_MULTIPLIER_1 = "floor_multiplier_1"
        const val AD_FLOOR_MULTIPLIER_2 = "floor_multiplier_2"

        const val AD_CEIL_MULTIPLIER_1 = "ceil_multiplier_1"
        const val AD_CEIL_MULTIPLIER_2 = "ceil_multiplier_2"

        const val AD_NO_CEIL = "no_ceil"

        const val AD_ERROR_UNSPECIFIED = "error_unspecified"


        /**
         * Ordinals follow declaration order, from UNKNOWN at 0 to PRECISE at 3, so inserting or
         * reordering entries changes both ordinal values and compareTo results.
         */
        enum class REVENUE_PRECISION {
            UNKNOWN,
            ESTIMATED,
            PUBLISHER_PROVIDED,
            PRECISE
        }


        /**
         * Destroy reason values mix casing: this one is camelCase while the others are upper snake
         * case, and string equality is case sensitive.
         */
        const val AD_DESTROY_REASON_DE_INIT = "deInitializeAdUnit"

        const val AD_DESTROY_REASON_RELOAD_SWITCH = "RELOAD_SWITCH"

        const val AD_DESTROY_REASON_RV_THRESHOLD = "RV_THRESHOLD_HIGHER"

        const val AD_DESTROY_REASON_IT_THRESHOLD = "IT_THRESHOLD_HIGHER"

        const val AD_DESTROY_REASON_LOST_FROM_POSTBID = "LOST_FROM_POSTBID"

        const val AD_DESTROY_REASON_NOT_SHOWN_TIMER = "NOT_SHOWN_TIMER"

        const val AD_DESTROY_REASON_DEFAULT_DESTROY = "ADMOB_DEFAULT_DESTROY"


        /**
         * Source names, two-letter codes and integer ids are three separate sets of seven that do
         * not line up. The names include IS, which has no code or id, and the codes and ids
         * include LP, which has no name.
         */
        const val AD_MEDIATION_SOURCE_NAME_MAX = "MAX"
        const val AD_MEDIATION_SOURCE_NAME_OBLATEC = "OBLATEC"
        const val AD_MEDIATION_SOURCE_NAME_POSTBID = "POSTBID"
        const val AD_MEDIATION_SOURCE_NAME_ADMOB = "ADMOB"
        const val AD_MEDIATION_SOURCE_NAME_IRONSOURCE = "IS"
        const val AD_MEDIATION_SOURCE_NAME_PREBID = "PREBID"
        const val AD_MEDIATION_SOURCE_NAME_EVTAVIO = "EVTAVIO"


        const val AD_MEDIATION_SOURCE_CODE_MAX = "MX"
        const val AD_MEDIATION_SOURCE_CODE_OBLATEC = "OD"
        const val AD_MEDIATION_SOURCE_CODE_POSTBID = "PB"
        const val AD_MEDIATION_SOURCE_CODE_ADMOB = "AM"
        const val AD_MEDIATION_SOURCE_CODE_LP = "LP"
        const val AD_MEDIATION_SOURCE_CODE_EVTAVIO = "AU"
        const val AD_MEDIATION_SOURCE_CODE_PREBID = "PR"


        /**
         * Ids run 1 through 7 with no gaps, and each appears exactly once in mediationSourceArray.
         */
        const val AD_MEDIATION_SOURCE_MAX = 1
        const val AD_MEDIATION_SOURCE_OBLATEC = 2
        const val AD_MEDIATION_SOURCE_PB = 3
        const val AD_MEDIATION_SOURCE_LP = 4
        const val AD_MEDIATION_SOURCE_ADMOB = 5
        const val AD_MEDIATION_SOURCE_PREBID = 6
        const val AD_MEDIATION_SOURCE_EVTAVIO = 7


        /**
         * List order differs from the numeric ids (OBLATEC, id 2, comes sixth), so anything
         * iterating this list visits sources in this order, not by id.
         */
        val mediationSourceArray =
            listOf(
                AD_MEDIATION_SOURCE_MAX,
                AD_MEDIATION_SOURCE_PB,
                AD_MEDIATION_SOURCE_LP,
                AD_MEDIATION_SOURCE_ADMOB,
                AD_MEDIATION_SOURCE_PREBID,
                AD_MEDIATION_SOURCE_OBLATEC,
                AD_MEDIATION_SOURCE_EVTAVIO
            )

        /**
         * Three of these values equal AD_NETWORK_* values further down, so constants from either
         * group compare equal for those networks.
         */
        const val NETWORK_NAME_GAM = "gam"
        const val NETWORK_NAME_BIDMACHINE = "bidmachine"
        const val NETWORK_NAME_INMOBI = "inmobi"
        const val NETWORK_NAME_VUNGLE = "vungle"
        const val NETWORK_NAME_IRONSOURCE = "ironsource"
        const val NETWORK_NAME_FYBER = "fyber"
        const val NETWORK_NAME_CHARTBOOST = "chartboost"
        const val NETWORK_NAME_VERVE = "verve"
        const val NETWORK_NAME_UNITY = "unity"

        /**
         * Neither value is a key of NETWORK_NAMES_ABBREVIATIONS, and the first contains a space,
         * so it can never match that map's space-free keys.
         */
        const val NETWORK_PS_CUSTOM_ADMOB = "custom event"
        const val NETWORK_PS_CUSTOM_MAX = "psmaxcustomadapter"


        /**
         * Holds the same file name as CUSTOM_ADAPTER_JSON_FILE, so both constants name one file.
         * Changing one without the other makes them point at different files.
         */
        const val FILE_CUSTOM_ADAPTER_WATERFALL_CONFIG_DATA = "custom_adapter_wc_v2.json"
        const val CUSTOM_ADAPTER_USER_DATA_STORE = "custom_adapter_user_data_store"

        /**
         * Keys are lowercase with no spaces or punctuation, and get returns null for any string
         * not in exactly that form. Many keys share one short form (four keys map to apl, for
         * example), so the map cannot be inverted without losing keys, and a few keys map to
         * themselves.
         */
        val NETWORK_NAMES_ABBREVIATIONS = mapOf(
            "amazonadmarketplace" to "aps",
            "aps" to "aps",
            "dtexchange" to "fyb",
            "fyber" to "fyb",
            "liftoffmonetize" to "vun",
            "liftoffmonetizebidding" to "vun",
            "vungle" to "vun",
            "admanager" to "adx",
            "googleadmanager" to "adx",
            "admob" to "adm",
            "admobnetworkwaterfall" to "adm",
            "admobnetwork" to "adm",
            "applovin" to "apl",
            "applovindirectsold" to "apl",
            "applovinexchange" to "apl",
            "applovinbidding" to "apl",
            "bidmachine" to "bid",
            "chartboost" to "cbt",
            "facebook" to "fan",
            "googleadmob" to "adm",
            "draratix" to "hyp",
            "inmobi" to "inm",
            "inmobicustomnetwork" to "inm",
            "inmobisdkbidding" to "inm",
            "ironsource" to "irn",
            "ironsourceadsbidding" to "irn",
            "metaaudiencenetworkbidding" to "fan",
            "mintegral" to "min",
            "mintegralbidding" to "min",
            "renlarix" to "mob",
            "moloco" to "mol",
            "molocoadssdkbidding" to "mol",
            "oblatec" to "oblatec",
            "unityads" to "uni",
            "unityadsbidding" to "uni",
            "verve" to "pub",
            "smaato" to "sma",
            "evtavio" to "amb",
            "pangle" to "pan",
            "bigo" to "big",
            "ogury" to "ogu",
            "tapjoy" to "tap",
            "bigoads" to "big",
            "bigoadsnative" to "big",
            "crackle" to "crac",
            "pubmatic" to "pubm",
            "smaatonative" to "sma",
            "openxbidding" to "opx"
        )

        /**
         * Holds a single key in the same lowercase form as the abbreviation map keys, and a
         * contains check on it is exact and case sensitive.
         */
        val restartOnCloseNetworks = listOf("ironsource")

        /**
         * The keys use ad type constants declared further down. This works because const vals are
         * inlined at compile time, whereas a later non-const val read here would not yet be set.
         * Any type other than 1 and 3, such as banner (2), gets null.
         */
        val AD_TYPE_ABBREVIATIONS = mapOf(
            AD_TYPE_INTERSTITIAL to "it",
            AD_TYPE_REWARDED to "rv"
        )

        /**
         * Keyed by placement ids 1, 3, 5, 8 and 9. Banner, app open, audio, screen transition and
         * inactivity placements have no entry and get null.
         */
        val PLACEMENT_TYPE_ABBREVIATIONS = mapOf(
            AD_GAME_PLACEMENT_INTERSTITIAL to "interstitials",
            AD_GAME_PLACEMENT_REWARDED to "videos",
            AD_GAME_PLACEMENT_MID_PUZZLE to "mid_puzzle_inter",
            AD_GAME_PLACEMENT_BACK_TO_BACK_IT to "back_to_back_it",
            AD_GAME_PLACEMENT_BACK_TO_BACK_RV to "back_to_back_rv"
        )

        /**
         * Holds lowercase two-letter country codes. AD_COUNTRY_CODE_US is not in this list, and
         * matching is case sensitive, so an uppercase code finds nothing.
         */
        val T1_COUNTRIES = listOf("ca", "au", "gb")

        /**
         * Every entry here and in the Android list below is also a key of
         * NETWORK_NAMES_ABBREVIATIONS, and the two lists share no entries.
         */
        val FORCE_CLOSE_IOS_NETWORKS_HARDCODED_OFF = listOf(
            "fyber",
            "bidmachine",
            "facebook",
            "draratix",
            "inmobi",
            "inmobicustomnetwork",
            "ironsource",
            "mintegral",
            "renlarix",
            "moloco",
            "verve",
            "pangle",
            "bigo",
            "ogury",
            "tapjoy",
            "bigoads",
            "bigoadsnative",
            "crackle",
            "pubmatic"
        )

        val FORCE_CLOSE_ANDROID_NETWORKS_HARDCODED_OFF = listOf(
            "applovin",
            "applovindirectsold",
            "applovinexchange"
        )


        const val AD_PROD = "prod"
        const val AD_STAGING = "staging"

        /**
         * Format values are upper snake case and drop the AD_ prefix, except AD_ON_INACTIVITY,
         * whose value keeps it.
         */
        const val AD_INTERSTITIAL = "INTERSTITIAL"
        const val AD_REWARDED = "REWARDED"
        const val AD_BANNER = "BANNER"
        const val AD_APP_OPEN = "APP_OPEN"
        const val AD_RV_BACKFILL = "RV_BACKFILL"
        const val AD_VIDEO = "VIDEO"
        const val AD_VIDEO_1 = "VIDEO_1"
        const val AD_VIDEO_2 = "VIDEO_2"
        const val AD_ON_INACTIVITY = "AD_ON_INACTIVITY"
        const val AD_SCREEN_TRANSITION = "SCREEN_TRANSITION"
        const val AD_MID_INTERSTITIAL = "MID_INTERSTITIAL"
        const val AD_BACK_TO_BACK_IT = "BACK_TO_BACK_IT"
        const val AD_BACK_TO_BACK_RV = "BACK_TO_BACK_RV"

        const val AD_NETWORK_INMOBI = "inmobi"
        const val AD_NETWORK_VUNGLE = "vungle"
        const val AD_NETWORK_OBLATEC = "oblatec"
        const val AD_NETWORK_BIDMACHINE = "bidmachine"
        const val AD_NETWORK_APPLOVIN = "applovin"
        const val AD_NETWORK_EVTAVIO = "evtavio"


        /**
         * Each _DT value is its base value plus the suffix _dt, so ec becomes ec_dt. The base
         * default value bd equals AD_BIDMACHINE_NET_KEY, so the two cannot be told apart once only
         * the string is kept.
         */
        const val AD_USER_TYPE_EARLY_COHORT = "ec"
        const val AD_USER_TYPE_BASE_DEFAULT = "bd"
        const val AD_USER_TYPE_PRICE_CEILING = "pc"
        const val AD_USER_TYPE_EARLY_COHORT_DT = "ec_dt"
        const val AD_USER_TYPE_BASE_DEFAULT_DT = "bd_dt"
        const val AD_USER_TYPE_PRICE_CEILING_DT = "pc_dt"
        const val AD_USER_TYPE_BANNER_TABLET = "tb"
        const val AD_USER_TYPE_DEFAULT = "d"
        const val AD_USER_TYPE_DEFAULT_DT = "d_dt"

        const val AD_ADMOB_NET_KEY = "am"
        const val AD_INMOBI_NET_KEY = "im"
        const val AD_BIDMACHINE_NET_KEY = "bd"
        const val AD_APPLOVIN_NET_KEY = "ap"

        /**
         * Event values use three styles (two-letter upper case, camelCase and snake case), so each
         * must be matched exactly as written.
         */
        const val AD_EVENT_INTERSTITIAL_SHOWN = "IT"
        const val AD_EVENT_VIDEO_SHOWN = "RV"
        const val AD_EVENT_APP_OPEN_SHOWN = "appOpen"
        const val AD_EVENT_AD_ON_INACTIVITY_SHOWN = "ad_on_inactivity"
        const val AD_EVENT_SCREEN_TRANSITION_SHOWN = "screen_transition"
        const val AD_EVENT_MID_PUZZLE_SHOWN = "mid_puzzle"
        const val AD_EVENT_BACK_TO_BACK_ADS_SHOWN = "back_to_back_ad_shown"
        const val AD_EVENT_ACTUAL_MINIMIZE = "actual_minimize"
        const val AD_EVENT_BANNER_CLICK = "banner_click"


        /**
         * Several values differ from their constant names: DISPLAY_FAILED is view_failed and
         * AD_VIEWED is view. Any comparison sees the value, not the name.
         */
        const val AD_REQUEST_REASON_FLOOR_DECREASE = "floor_decrease"
        const val AD_REQUEST_REASON_FORCED_RETRY = "force_retry_request"
        const val AD_REQUEST_REASON_AD_CLOSED = "ad_closed"
        const val AD_REQUEST_REASON_DISPLAY_FAILED = "view_failed"
        const val AD_REQUEST_REASON_LOAD_FAILED = "load_failed"
        const val AD_REQUEST_REASON_AD_VIEWED = "view"
        const val AD_REQUEST_REASON_VIEW_NOT_HIGHEST = "view_or_not_highest"
        const val AD_REQUEST_REASON_RETRY = "retry_request"
        const val AD_REQUEST_REASON_RELOAD_REQUEST = "reload_request"
        const val AD_REQUEST_REASON_INITIAL_REQUEST = "initial_request"
        const val AD_REQUEST_REASON_REQUEST_FAILED = "request_failed"
        const val AD_REQUEST_REASON_LOADED_NOT_SHOWN = "loaded_not_shown_request"

        /**
         * Placement ids run 1 to 10 but are not declared in numeric order; banner is 2 and
         * inactivity is 10. Ids 1 to 4 and 6 equal the AD_TYPE_* ids of the same formats, so a map
         * keyed by one scheme also matches the other for those numbers.
         */
        const val AD_GAME_PLACEMENT_INTERSTITIAL = 1
        const val AD_GAME_PLACEMENT_REWARDED = 3
        const val AD_GAME_PLACEMENT_BANNER = 2
        const val AD_GAME_PLACEMENT_APP_OPEN = 4
        const val AD_GAME_PLACEMENT_MID_PUZZLE = 5
        const val AD_GAME_PLACEMENT_AUDIO = 6
        const val AD_GAME_PLACEMENT_SCREEN_TRANSITION = 7
        const val AD_GAME_PLACEMENT_AD_ON_INACTIVITY = 10
        const val AD_GAME_PLACEMENT_BACK_TO_BACK_IT = 8
        const val AD_GAME_PLACEMENT_BACK_TO_BACK_RV = 9

        /**
         * Holds seven of the ten placement ids, leaving out audio (6) and both back-to-back
         * placements (8 and 9), so iterating it never visits those. It also starts with banner
         * rather than the lowest id.
         */
        val placementArray =
            listOf(
                AD_GAME_PLACEMENT_BANNER,
                AD_GAME_PLACEMENT_INTERSTITIAL,
                AD_GAME_PLACEMENT_REWARDED,
                AD_GAME_PLACEMENT_APP_OPEN,
                AD_GAME_PLACEMENT_MID_PUZZLE,
                AD_GAME_PLACEMENT_SCREEN_TRANSITION,
                AD_GAME_PLACEMENT_AD_ON_INACTIVITY
            )

        /**
         * Type ids skip 5, and 6 to 8 are the audio variants.
         */
        const val AD_TYPE_INTERSTITIAL = 1
        const val AD_TYPE_BANNER = 2
        const val AD_TYPE_REWARDED = 3
        const val AD_TYPE_APP_OPEN = 4
        const val AD_TYPE_AUDIO = 6
        const val AD_TYPE_AUDIO_REWARDED = 7
        const val AD_TYPE_AUDIO_SKIPPABLE = 8


        /**
         * Leaves out AD_TYPE_AUDIO (6) while keeping the rewarded and skippable audio types, so
         * code that iterates this list never sees the plain audio type.
         */
        val adTypeArray =
            listOf(
                AD_TYPE_BANNER,
                AD_TYPE_INTERSTITIAL,
                AD_TYPE_REWARDED,
                AD_TYPE_APP_OPEN,
                AD_TYPE_AUDIO_SKIPPABLE,
                AD_TYPE_AUDIO_REWARDED
            )


        const val AD_DEFAULT_BANNER_AD_UNIT_NAME = "AMBN0"
        const val AD_DEFAULT_INTER_AD_UNIT_NAME = "AMIT0"
        const val AD_DEFAULT_REWARDED_AD_UNIT_NAME = "AMRV0"

        const val AD_SCREEN_HELP_CENTER = "help_center"
        const val AD_SCREEN_PAYMENT = "payment"
        const val AD_SCREEN_OTHER = "other_screens"

        const val AD_COUNTRY_CODE_US = "us"

        const val FLOW_EXTERNAL_PS_CUSTOM_ADAPTER = "external_flow"
        const val CUSTOM_ADAPTER_JSON_FILE = "custom_adapter_wc_v2.json"

        /**
         * 86400 is 24 × 60 × 60. As an Int, multiplying it by 24,856 days gives 2,147,558,400,
         * which is past Int.MAX_VALUE and overflows, while 24,855 days still fits, so longer spans
         * should be computed as Long.
         */
        const val AD_SECOND_IN_DAY = 86400


        // MAX adapter error codes
        const val MAX_ADAPTER_ERROR_INTERNAL_ERROR = -5209
        /**
         * All values are negative except NO_FILL, which is 204. A check that treats only negative
         * values as errors would therefore pass no fill through.
         */
        const val MAX_ADAPTER_ERROR_BAD_REQUEST = -5001
        const val MAX_ADAPTER_ERROR_AD_NOT_READY = -5603
        const val MAX_ADAPTER_ERROR_NOT_INITIALIZED = -5603
        const val MAX_ADAPTER_ERROR_AD_EXPIRED = -5602
        const val MAX_ADAPTER_ERROR_NO_FILL = 204
        const val MAX_ADAPTER_ERROR_UNSPECIFIED = -5999
    }
}
