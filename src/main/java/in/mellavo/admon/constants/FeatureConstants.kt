package `in`.mellavo.admon.constants

/**
 * Fixed lists and maps that the ad features read: the UID2 service settings, the force close v2
 * experiments with their runtime sets, the Bright SDK revenue per country and the app-open
 * surfacing screens.
 */
object FeatureConstants {
    /**
     * UID2 service settings read by AndroidUIDIntegration (test mode picks staging). The hosts are
     * placeholders; the subscription id and public key come with a publisher's UID2 account.
     */
    val AD_UID_STAGING_CONFIG: Map<String, String> = mapOf(
        "url" to "https://uid2.staging.example",
        "subscriptionId" to "",
        "publicKey" to "",
    )
    val AD_UID_PROD_CONFIG: Map<String, String> = mapOf(
        "url" to "https://uid2.prod.example",
        "subscriptionId" to "",
        "publicKey" to "",
    )

    /**
     * Each pair is an experiment and its runtime sets; experiment variant n reads set n. The index
     * matches EXPERIMENT_LIST_TO_GAME_PLACEMENT.
     */
    val FORCE_CLOSE_V2_EXPERIMENT_LIST: List<Pair<String, List<String>>> = listOf(
        ExperimentConstants.ADMON_INTER_FORCE_CLOSE_X_BUTTON to listOf(
            RuntimeConstants.ADMON_FORCE_CLOSE_INTER_X_BUTTON_SET1,
            RuntimeConstants.ADMON_FORCE_CLOSE_INTER_X_BUTTON_SET2,
        ),
        ExperimentConstants.ADMON_W2E_FORCE_CLOSE_X_BUTTON to listOf(
            RuntimeConstants.ADMON_FORCE_CLOSE_W2E_X_BUTTON_SET1,
            RuntimeConstants.ADMON_FORCE_CLOSE_W2E_X_BUTTON_SET2,
        ),
        ExperimentConstants.ADMON_MID_INTER_FORCE_CLOSE_X_BUTTON to listOf(
            RuntimeConstants.ADMON_FORCE_CLOSE_MID_PUZZLE_X_BUTTON_SET1,
            RuntimeConstants.ADMON_FORCE_CLOSE_MID_PUZZLE_X_BUTTON_SET2,
        ),
        ExperimentConstants.ADMON_BACK_TO_BACK_ADS to listOf(
            RuntimeConstants.ADMON_FORCE_CLOSE_BACK_TO_BACK_IT_X_BUTTON_SET1,
            RuntimeConstants.ADMON_FORCE_CLOSE_BACK_TO_BACK_IT_X_BUTTON_SET2,
            RuntimeConstants.ADMON_FORCE_CLOSE_BACK_TO_BACK_IT_X_BUTTON_SET3,
        ),
        ExperimentConstants.ADMON_BACK_TO_BACK_ADS_DUPLICATE_RV to listOf(
            RuntimeConstants.ADMON_FORCE_CLOSE_BACK_TO_BACK_RV_X_BUTTON_SET1,
            RuntimeConstants.ADMON_FORCE_CLOSE_BACK_TO_BACK_RV_X_BUTTON_SET2,
            RuntimeConstants.ADMON_FORCE_CLOSE_BACK_TO_BACK_RV_X_BUTTON_SET3,
        ),
    )

    /**
     * Game placement names in the same order, as MediationConstants.PLACEMENT_TYPE_ABBREVIATIONS
     * spells them, so the force close times are found again by placement.
     */
    val EXPERIMENT_LIST_TO_GAME_PLACEMENT: List<String> = listOf(
        "interstitials",
        "videos",
        "mid_puzzle_inter",
        "back_to_back_it",
        "back_to_back_rv",
    )

    /**
     * Revenue per Bright SDK user by upper-case country code; a country not listed counts 0.0002.
     */
    val BRIGHT_SDK_COUNTRY_TO_REV_MAP: Map<String, Double> = emptyMap()

    /**
     * App-open surfacing screens by index; 0 is the app being minimized.
     */
    val AD_APP_OPEN_SURFACE_SCREEN_MAP: Map<Int, String> = mapOf(
        0 to MediationConstants.AD_EVENT_ACTUAL_MINIMIZE,
    )
}
