/*
 * Looks up per-game string settings such as ad unit IDs and SDK keys for the running game. Every
 * public accessor passes a fixed key to getGameMapValue. That method picks the Android or iOS
 * table from GameSpecificConstants by MediationUtil.isAndroid() and indexes it by the cached game
 * ID held in AdmonMediation.instance.applicationData. A failed lookup comes back as an empty
 * string rather than null or an exception, so callers must treat "" as not configured. The two STA
 * accessors also split the raw value on colons into lists.
 */
package `in`.mellavo.admon.util

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.GameSpecificConstants

/**
 * Game specific config(API keys etc) for admon, all config added here
 */
object GameSpecificUtil {

	fun adInfraVideoCohort(): String {
        return this.getGameMapValue("AD_INFRA_VIDEO_COHORT")
    }

	fun adInfraVideoLat(): String {
        return this.getGameMapValue("AD_INFRA_VIDEO_LAT")
    }

	fun adInfraVideoRuntimeKey(): String {
        return this.getGameMapValue("AD_INFRA_VIDEO_RUNTIME_KEY")
    }

	fun audioAdUi(): String {
        return this.getGameMapValue("AUDIO_AD_UI")
    }

	fun evtaVioApiKey(): String {
        return this.getGameMapValue("EVTAVIO_API_KEY")
    }

	fun gameConfigString(): String {
        return this.getGameMapValue("CONFIG_NAME")
    }

    /**
     * Three failure paths all return "": an invalid map for the game ID, a key absent from that
     * map, or a null stored value. The first two also go through Logger.e, which reports an
     * exception as well as logging, so a missing key is reported again on every call.
     */
    private fun getGameMapValue(key: String): String {
        var gameMap: Map<String, String>? = null
        // Android and iOS settings live in separate tables, both indexed by the same cached game
        // ID.
        if (MediationUtil.isAndroid()) {
            gameMap = GameSpecificConstants.AD_GAME_CONFIG_ANDROID.get(AdmonMediation.instance.applicationData.cachedGameId)
        } else {
            gameMap = GameSpecificConstants.AD_GAME_CONFIG_IOS.get(AdmonMediation.instance.applicationData.cachedGameId)
        }

        if (!MediationUtil.isValidMap(gameMap)) {
            Logger.e(Logger.UTIL, "GameSpecificUtil: Invalid Game ID. gid - " + AdmonMediation.instance.applicationData.cachedGameId)
            return ""
        }
        // The !! assumes that a map which passed isValidMap is non-null.
        if (!gameMap!!.containsKey(key)) {
            Logger.e(Logger.UTIL, "GameSpecificUtil: Key not found for Game ID. key - " + key)
            return ""
        }

        val idValue = gameMap.get(key)
        // Map.get returns a nullable type, so this turns that case into the same empty-string
        // result as a missing key.
        if (idValue == null) {
			return ""
		}

        return idValue
    }

    fun maxAppKey(): String {
        return this.getGameMapValue("APPLOVIN_MAX_APP_KEY")
    }

    fun maxApsAppId(): String {
        return this.getGameMapValue("APS_APP_ID")
    }

    fun maxApsBannerPhoneSlotId(): String {
        return this.getGameMapValue("APS_BANNER_PHONE_SLOT_ID")
    }

    fun maxApsBannerTabletSlotId(): String {
        return this.getGameMapValue("APS_BANNER_TABLET_SLOT_ID")
    }

    fun maxApsRewardedVideoSlotId(): String {
        return this.getGameMapValue("APS_REWARDED_VIDEO_SLOT_ID")
    }

    fun maxApsVideoInterstitialSlotId(): String {
        return this.getGameMapValue("APS_VIDEO_INTERSTITIAL_SLOT_ID")
    }

    fun maxDefaultAppOpenAdUnit(): String {
        return this.getGameMapValue("APPLOVIN_MAX_APP_OPEN")
    }

    fun maxDefaultBannerAdUnit(): String {
        return this.getGameMapValue("APPLOVIN_MAX_BANNER")
    }

    fun maxDefaultDoubleBannerAdUnit(): String {
        return this.getGameMapValue("APPLOVIN_MAX_DOUBLE_BANNER")
    }

    fun maxDefaultInterstitialAdUnit(): String {
        return this.getGameMapValue("APPLOVIN_MAX_INTERSTITIAL")
    }

    fun maxDefaultRewardedVideo1AdUnit(): String {
        return this.getGameMapValue("APPLOVIN_MAX_VIDEO_1")
    }

    fun maxDefaultRewardedVideo2AdUnit(): String {
        return this.getGameMapValue("APPLOVIN_MAX_VIDEO_2")
    }

    fun maxDefaultRvBackfillAdUnit(): String {
        return this.getGameMapValue("APPLOVIN_MAX_RV_BACKFILL")
    }

    fun oblatecAppKey(): String {
        return this.getGameMapValue("OBLATEC_APP_KEY")
    }

    fun oblatecPlacementIdProd(): String {
        return this.getGameMapValue("OBLATEC_ICON_AD_PLACEMENT_ID_PROD")
    }

    fun oblatecPlacementIdStaging(): String {
        return this.getGameMapValue("OBLATEC_ICON_AD_PLACEMENT_ID_STAGING")
    }

    fun oblatecRewardedPlacementId(): String {
        return this.getGameMapValue("OBLATEC_REWARDED_AD_PLACEMENT_ID")
    }

    // List of eligible puzzle screens and types for the game, given as colon separated values
    // (puzzleType1:puzzleType2:puzzleType3). Returns an empty list if no value is configured.
    fun staEligiblePuzzleScreens(): List<String> {
        val gameMapValue: String = this.getGameMapValue("STA_ELIGIBLE_PUZZLE_SCREENS")

        // For example "a:b" gives ["a", "b"]; a stray or doubled colon leaves empty strings in the
        // list because split keeps empty parts.
        if (MediationUtil.isValidString(gameMapValue)) {
			return gameMapValue.split(":")
		}

        return emptyList<String>()
    }

    /**
     * Uses the same colon-separated parsing as staEligiblePuzzleScreens, read from the
     * STA_ELIGIBLE_PUZZLE_TYPES key; a value rejected by isValidString gives an empty list.
     */
    fun staEligiblePuzzleTypes(): List<String> {
            val gameMapValue: String = this.getGameMapValue("STA_ELIGIBLE_PUZZLE_TYPES")

            if (MediationUtil.isValidString(gameMapValue)) {
                return gameMapValue.split(":")
            }
            return emptyList<String>()
    }
}
