/*
 * Splits one config object into four per-format configs, each created with the holder and then
 * filled by its own parseJson from the matching array.
 */
package `in`.mellavo.admon.mediation.config.model

import `in`.mellavo.admon.mediation.config.model.adConfig.AppOpenConfig
import `in`.mellavo.admon.mediation.config.model.adConfig.BannerConfig
import `in`.mellavo.admon.mediation.config.model.adConfig.InterstitialConfig
import `in`.mellavo.admon.mediation.config.model.adConfig.VideoConfig

import kotlinx.serialization.json.JsonObject

import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

class MaxConfig {
    val bannerConfig: BannerConfig = BannerConfig()
    val interstitialConfig: InterstitialConfig = InterstitialConfig()
    val videoConfig: VideoConfig = VideoConfig()
    val appOpenConfig: AppOpenConfig = AppOpenConfig()
    /**
     * All four keys must be present: a missing key triggers a NullPointerException from !!, and a
     * value that is not an array makes jsonArray throw IllegalArgumentException. Keys are handled
     * in order, so a failure on a later key leaves the earlier parseJson calls already made.
     */
    @Throws(NullPointerException::class)
    fun parseJson(config: JsonObject) {
        bannerConfig.parseJson(config["banners"]?.let { it.jsonArray }!!)
        interstitialConfig.parseJson(config["interstitials"]?.let { it.jsonArray }!!)
        videoConfig.parseJson(config["videos"]?.let { it.jsonArray }!!)
        appOpenConfig.parseJson(config["appOpen"]?.let { it.jsonArray }!!)
    }
}
