/*
 * Coordinates the rewarded video feature modules: initialize starts each one its config flag
 * enables, session data flows through ad surfacing and then the after-reward stage, and popup and
 * puzzle events go to the after-reward module. setRvTriggerParameters stores the trigger source
 * and cooldown feature for the next video. onRewardedVideoCompleted reads those values, resets
 * them and returns a JSON string of any results. The two must be called in that order, because
 * completion resets the parameters to defaults.
 */
package `in`.mellavo.admon.feature.video

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.mysteryBox.MysteryBox
import `in`.mellavo.admon.feature.video.adSurfacingVideo.AdSurfacingVideo
import `in`.mellavo.admon.feature.video.reducedRewardedVideo.ReducedRewardedVideo
import `in`.mellavo.admon.feature.video.rvAfterReward.RVAfterReward
import `in`.mellavo.admon.feature.video.rvCaching.RVCaching
import `in`.mellavo.admon.feature.video.rvCoolDownPayers.RVCoolDownPayers
import `in`.mellavo.admon.feature.video.rvLadder.RvLadder
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

class RewardedVideoFeatureController {

    private val adSurfacingVideo = AdSurfacingVideo()
    val reducedRewardedVideo = ReducedRewardedVideo()
    private val rvAfterReward = RVAfterReward()
    val rvCaching = RVCaching()
    private val rvCoolDownPayers = RVCoolDownPayers()
    val mysteryBox = MysteryBox()
    private var rvShowParams: RvShowParams = RvShowParams()
    private val rvLadder = RvLadder()

    fun getGrantApprovedData(data: JsonObject): JsonObject {
        return rvAfterReward.getRvAfterRewardData(data)
    }

    fun getSessionData(data: JsonObject): JsonObject {
        // Order matters here: ad surfacing builds its result first, and rvAfterReward receives
        // that output rather than the raw input.
        val sessionData = adSurfacingVideo.getSessionData(data)
        return rvAfterReward.getSessionData(sessionData)
    }

    suspend fun initialize() {
        // While P2E ad tuning is active, ad surfacing and cool-down payers are not initialized.
        val p2EAdTuning = AdmonMediation.instance.featureController.getP2EAdTuning().isP2EActive()
        if (AdmonMediation.instance.admonConfig.featureAdSurfacingVideoEnabled() && !p2EAdTuning) {
            adSurfacingVideo.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureReducedRewardedVideoEnabled()) {
            reducedRewardedVideo.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureRVAfterReward()) {
            rvAfterReward.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureRVCachingEnabled()) {
            rvCaching.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureRVCoolDownPayersEnabled() && !p2EAdTuning) {
            // Cool-down payers reads ad surfacing's enabled status before its own initialize, so
            // this step depends on the ad surfacing block above having already run.
            rvCoolDownPayers.updateAdSurfacingVideoFeatureStatus(adSurfacingVideo.isFeatureEnabled)
            rvCoolDownPayers.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureMysteryBoxEnabled()) {
            mysteryBox.initialize()
        }
        if (AdmonMediation.instance.admonConfig.featureRvLadderEnabled()) {
            rvLadder.initialize()
        }
    }

    fun onPopupDismissed(data: JsonObject) {
        try {
            val popup = data["popup"]
            // A missing or null popup becomes an empty name, which fails the check below, so
            // nothing is forwarded.
            val popupName = popup?.jsonPrimitive?.contentOrNull ?: ""
            if (MediationUtil.isValidString(popupName) && popupName == "rvAfterReward") {
                rvAfterReward.onPopupDismissed(data)
            }
        } catch (ex: Exception) {
            // The exception is swallowed, and its message is not logged.
            Logger.e(
                "Mediation: Max: Feature:",
                "Exception in onPopupDismissed in video feature controller"
            )
        }
    }

    fun onPuzzleClear() {
        rvAfterReward.onPuzzleClear()
    }

    fun onRewardedVideoCompleted(isDisplayFail: Boolean): String {
        // Both values are captured before the reset below, which would otherwise erase them.
        val rvTriggerSource = rvShowParams.source
        val cooldownFeatureUsed = rvShowParams.cooldownFeatureUsed
        // After this reset, a completion with no new trigger parameters sees empty defaults and
        // triggers no feature.
        rvShowParams = RvShowParams()
        AdmonMediation.instance.applicationData.clearW2eTriggerSource()
        val jsonObject = buildJsonObject {
            // Results are only collected when the video displayed. For example, source
            // "mystery_box" with a non-empty result gives {"mystery_box":"<result>"}.
            if (rvTriggerSource == "mystery_box" && !isDisplayFail) {
                val returnJo =  mysteryBox.onRvCompleted(rvTriggerSource)
                if(returnJo.isNotEmpty()) {
                    put("mystery_box", JsonPrimitive(returnJo))
                }
            }
            if(rvTriggerSource == "w2e_ladder" && !isDisplayFail) {
                rvLadder.onRvCompleted(rvTriggerSource)
            }
            // This check uses cooldownFeatureUsed, not source, so it can fire alongside either
            // source branch.
            if(cooldownFeatureUsed == "p2eAdTuning" && !isDisplayFail) {
                AdmonMediation.instance.featureController.getP2EAdTuning().onW2EAdHidden()
            }
        }

        // If no feature added a key, the result is "" rather than "{}". For example, an empty
        // source returns "".
        if(jsonObject.isEmpty()) return ""
        return jsonObject.toString()
    }

    fun setAdSurfacingValuesReceived() {
        rvCoolDownPayers.updateAdSurfacingCallbackReceived()
        rvCoolDownPayers.calculateValues()
    }

    fun setRvTriggerParameters(data: String) {
        try {
            if(data.isNotEmpty()) {
                // Unknown keys are ignored, and any missing field keeps its "" default.
                val json = Json { ignoreUnknownKeys = true }
                rvShowParams = json.decodeFromString<RvShowParams>(RvShowParams.serializer(), data)
                // A blank source leaves any earlier w2eTriggerSource in place.
                if(rvShowParams.source.isNotBlank()) {
                    AdmonMediation.instance.applicationData.w2eTriggerSource = rvShowParams.source
                }
            }
        } catch(exception :Exception) {
            Logger.e(
                "Feature:",
                "RewardedVideoFeatureController: Error parsing JSON: ${exception.message}"
            )
            // A parse failure drops any partly applied parameters.
            rvShowParams = RvShowParams()
        }
    }
}
