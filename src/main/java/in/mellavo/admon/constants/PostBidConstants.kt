/*
 * Holds the keys, ad unit names and per-source placement tables used by post-bid interstitial and
 * rewarded ads. Everything sits in a companion object, so callers read values as
 * PostBidConstants.NAME without creating an instance. Most entries are compile-time constants. The
 * two ad unit names are instead computed on every read from AdmonMediation's config. The placement
 * tables are nested maps: an outer string key picks an inner map from Int to id, and a lookup with
 * an absent key returns null; for example, the AdMob table has only three outer keys.
 */
package `in`.mellavo.admon.constants

import `in`.mellavo.admon.AdmonMediation

/**
 * The class itself has no members; the companion object below supplies every value.
 */
class PostBidConstants {
    companion object {
        const val POSTBID_FEATURE = "postBid"
        /**
         * The interstitial keys here are paired with the rewarded keys further down, which follow
         * the same pattern with rv in place of it.
         */
        const val PB_INTERSTITIAL_AD_UNIT_ID = "pb_it_adUnit"
        const val RUNTIME_ADMON_POST_BID_IT_VAR1 = "admon_pb_it_var1"
        const val RUNTIME_ADMON_POST_BID_IT_VAR2 = "admon_pb_it_var2"
        const val PB_REQUEST_ID_STORE_PREFIX = "PB_RID"
        const val PB_REWARDED_AD_UNIT_ID = "pb_rv_adUnit"
        const val RUNTIME_ADMON_POST_BID_RV_VAR1 = "admon_pb_rv_var1"
        const val RUNTIME_ADMON_POST_BID_RV_VAR2 = "admon_pb_rv_var2"
        /**
         * This is recomputed on every access and never cached. With multi-mediation enabled it
         * yields "PBIT0", otherwise "INTERSTITIAL_PB". Because of that, the result can change if
         * the flag changes at runtime. Reading it goes through
         * AdmonMediation.instance.admonConfig, so that instance and config must already be
         * reachable when this is first read.
         */
        val PB_INTERSTITIAL_AD_UNIT_NAME
        get() = if (AdmonMediation.instance.admonConfig.featureMultiMediationEnabled()) "PBIT0" else "INTERSTITIAL_PB"
        const val DESTROY_REASON_LOST_FROM_POSTBID = "LOST_FROM_POSTBID"
        const val LOAD_FAIL_REASON_SDK_UNINITIALIZED = "sdk_not_initialized"
        /**
         * This works the same way as the interstitial name above: "PBRV0" with multi-mediation
         * enabled, otherwise "REWARDED_PB", and it is read from AdmonMediation's config on each
         * access.
         */
        val PB_REWARDED_AD_UNIT_NAME
        get() = if (AdmonMediation.instance.admonConfig.featureMultiMediationEnabled()) "PBRV0" else "REWARDED_PB"
        // Inmobi media source Placement IDs
        val PB_INMOBI_PLACEMENT_ID = mapOf(
            "8_0" to mapOf(1 to "YOUR_INMOBI_IT_PLACEMENT_ID_8_0" , 3 to "YOUR_INMOBI_RV_PLACEMENT_ID_8_0"),
            "8_1" to mapOf(1 to "YOUR_INMOBI_IT_PLACEMENT_ID_8_1" , 3 to "YOUR_INMOBI_RV_PLACEMENT_ID_8_1"),
            "14_0" to mapOf(1 to "YOUR_INMOBI_IT_PLACEMENT_ID_14_0" , 3 to "YOUR_INMOBI_RV_PLACEMENT_ID_14_0"),
            "11_0" to mapOf(1 to "YOUR_INMOBI_IT_PLACEMENT_ID_11_0" , 3 to "YOUR_INMOBI_RV_PLACEMENT_ID_11_0"),
            "11_1" to mapOf(1 to "YOUR_INMOBI_IT_PLACEMENT_ID_11_1" , 3 to "YOUR_INMOBI_RV_PLACEMENT_ID_11_1"),
            "41_0" to mapOf(1 to "YOUR_INMOBI_IT_PLACEMENT_ID_41_0" , 3 to "YOUR_INMOBI_RV_PLACEMENT_ID_41_0"),
            "31_0" to mapOf(1 to "YOUR_INMOBI_IT_PLACEMENT_ID_31_0" , 3 to "YOUR_INMOBI_RV_PLACEMENT_ID_31_0"),
            "31_1" to mapOf(1 to "YOUR_INMOBI_IT_PLACEMENT_ID_31_1" , 3 to "YOUR_INMOBI_RV_PLACEMENT_ID_31_1"),
            "22_0" to mapOf(1 to "YOUR_INMOBI_IT_PLACEMENT_ID_22_0" , 3 to "YOUR_INMOBI_RV_PLACEMENT_ID_22_0"),
            "9_1" to mapOf(1 to "YOUR_INMOBI_IT_PLACEMENT_ID_9_1", 3 to "YOUR_INMOBI_RV_PLACEMENT_ID_9_1"),
            "15_0" to mapOf(1 to "YOUR_INMOBI_IT_PLACEMENT_ID_9_1", 3 to "YOUR_INMOBI_RV_PLACEMENT_ID_9_1")
        )
        // Inmobi media source Account ID
        const val ADMON_INMOBI_ACCOUNT_ID =  "YOUR_INMOBI_ACCOUNT_ID"
        // Bidmachine media source Placement IDs
        val PB_BIDMACHINE_PLACEMENT_ID = mapOf(
            "8_0" to mapOf(1 to "bd_IT_pid" , 3 to "bd_RV_pid"),
            "8_1" to mapOf(1 to "CW_bd_IT_pid_iOS" , 3 to "CW_bd_RV_pid_iOS"),
            "14_0" to mapOf(1 to "WB_bd_IT_pid" , 3 to "WB_bd_RV_pid"),
            "11_0" to mapOf(1 to "WJ_bd_IT_pid" , 3 to "WJ_bd_RV_pid"),
            "11_1" to mapOf(1 to "WJ_bd_IT_pid_iOS" , 3 to "WJ_bd_RV_pid_iOS"),
            "41_0" to mapOf(1 to "CJ_bd_IT_pid" , 3 to "CJ_bd_RV_pid"),
            "31_0" to mapOf(1 to "TR_bd_IT_pid" , 3 to "TR_bd_RV_pid"),
            "31_1" to mapOf(1 to "TR_bd_IT_pid_iOS" , 3 to "TR_bd_RV_pid_iOS"),
            "22_0" to mapOf(1 to "bd_IT_pid" , 3 to "bd_RV_pid"),
            "9_1" to mapOf(1 to "WT_bd_IT_pid_iOS", 3 to "WT_bd_RV_pid_iOS"),
            "15_0" to mapOf(1 to "WP_bd_IT_pid", 3 to "WP_bd_RV_pid")
        )
        // Bidmachine source ID
        const val ADMON_BIDMACHINE_SOURCE_ID = "YOUR_BIDMACHINE_SOURCE_ID"
        // Admob Placement IDs
        val PB_ADMOB_PLACEMENT_ID = mapOf(
            "14_0" to mapOf(1 to "YOUR_ADMOB_IT_AD_UNIT_ID_14_0" , 3 to "YOUR_ADMOB_RV_AD_UNIT_ID_14_0"),
            "22_0" to mapOf(1 to "YOUR_ADMOB_IT_AD_UNIT_ID_22_0" , 3 to "YOUR_ADMOB_RV_AD_UNIT_ID_22_0"),
            "15_0" to mapOf(1 to "YOUR_ADMOB_IT_AD_UNIT_ID_15_0" , 3 to "YOUR_ADMOB_RV_AD_UNIT_ID_15_0")
        )
    }
}
