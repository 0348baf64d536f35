/*
 * Reports configuration lifecycle events to the mediation health tracker. Each method except
 * checkDefaultConfigPicked writes a debug line first. Each method then calls trackHealth on
 * AdmonMediation's mediation with an event name and four string slots, leaving unused slots as
 * empty strings. checkConfigOpted reads three groups of per-ad-type values and packs each group
 * into one slot.
 */
package `in`.mellavo.admon.health

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.mediation.config.model.UserConfig
import `in`.mellavo.admon.util.Logger

object ConfigHealth {
    fun checkRuntimeSaved() {
        Logger.d("Health: Config:", "Runtime Saved")
        AdmonMediation.getInstance().mediation.trackHealth("config_saved", "", "", "", "")
    }

    fun checkRuntimeLoaded() {
        Logger.d("Health: Config:", "Runtime Loaded")
        AdmonMediation.getInstance().mediation.trackHealth("config_loaded", "", "", "", "")
    }

    fun checkRuntimeDownloaded() {
        Logger.d("Health: Config:", "Runtime Downloaded")
        // Success and failure share the config_downloaded event and differ only in the second
        // slot: "true" here and "false" in checkRuntimeDownloadFailed.
        AdmonMediation.getInstance().mediation.trackHealth("config_downloaded", "true", "", "", "")
    }

    fun checkRuntimeDownloadFailed(message: String?) {
        Logger.d("Health: Config:", "Runtime Download Failed")
        // A null message becomes "No Message", so the reason slot is never null. An empty message
        // is passed through as empty.
        val _reason = message ?: "No Message"
        AdmonMediation.getInstance().mediation.trackHealth("config_downloaded", "false", _reason, "", "")
    }

    fun checkRuntimeDownloadAttempt() {
        Logger.d("Health: Config:", "Runtime Download Attempt")
        AdmonMediation.getInstance().mediation.trackHealth("config_download_attempt", "", "", "", "")
    }

    fun checkDefaultConfigPicked() {
        // Sends no debug log line, unlike the other methods here.
        AdmonMediation.getInstance().mediation.trackHealth("default_config", "", "", "", "")
    }

    internal fun checkConfigOpted(config: UserConfig) {
        Logger.d("Health: Config:", "Config Opted")
        // Each max value is looked up by its experiment key on every call, and nothing is cached
        // between calls.
        val bannerMax = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_banner_max")
        val interMax = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_inter_max")
        val w2eMax = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_w2e_max")
        val appMax = AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_appopen_max")
        // Values are joined as banner@interstitial@video@appOpen
        val expMax = "$bannerMax@$interMax@$w2eMax@$appMax"

        val bannerVariant = config.bannerVariant
        val interVariant = config.interstitialVariant
        val w2eVariant = config.videoVariant
        val appVariant = config.appOpenVariant

        // Uses the same four-part order as expMax, so position n in each joined string refers to
        // the same ad type. For example, variants A, B, C and D give "A@B@C@D".
        val expVariants = "$bannerVariant@$interVariant@$w2eVariant@$appVariant"

        val bannerUserType = config.bannerUserType
        val interUserType = config.interstitialUserType
        val w2eUserType = config.videoUserType
        val appUserType = config.appOpenUserType

        val expUserType = "$bannerUserType@$interUserType@$w2eUserType@$appUserType"
        // The three joined strings fill the first three slots. A null part would appear inside its
        // string as the text null, because that is how Kotlin templates render null.
        AdmonMediation.getInstance().mediation.trackHealth("config_opted", expMax, expVariants, expUserType, "")
    }
}
