/*
 * Decides whether audio mediation is switched on, and gives callers its tuning values. initialize
 * first picks a runtime string by experiment variant and passes it to an AudioMediatedLayerRuntime
 * to parse. Only if that parse succeeds does it check eligibility against the stored audio
 * impression history. The getters read directly from that runtime object, so before a successful
 * load they return its defaults. isFeatureEnabled is the only state this class keeps itself, and
 * the code here only ever sets it from false to true.
 */
package `in`.mellavo.admon.audioMediation.audio.feature.audioMediatedLayer

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class AudioMediatedLayer: FeatureInterface {

    private var isFeatureEnabled = false
    /**
     * This holds its defaults until loadRuntime parses a string into it. A failed parse can leave
     * it partly updated, because its fields are assigned one at a time.
     */
    private val audioMediatedLayerRuntime = AudioMediatedLayerRuntime()


   fun getFeatureEnabled(): Boolean{
       return isFeatureEnabled
   }

    fun getRetryOnLoadFailSwitch(): Int {
        return audioMediatedLayerRuntime.retryOnLoadFailSwitch!!
    }

    fun getEvtaVioRetrySwitch(): Int {
        return audioMediatedLayerRuntime.evtaVioRetrySwitch!!
    }

    fun getMinCpmEvtaVio(): Double {
        return audioMediatedLayerRuntime.minCPMEvtaVio!!
    }

    fun getMediationLogicSwitch(): Int{
        return audioMediatedLayerRuntime.mediationLogicSwitch!!
    }

    /**
     * This needs exactly three entries. For example, "1_0_1" parses to [1, 0, 1], so this check is
     * true and the EvtaVio check is false. A list of any other length makes both checks false.
     */
    fun getAudioMediationOblatecSDKInitSwitch(): Boolean{
         return audioMediatedLayerRuntime.sdkInitSwitch.size == 3 && audioMediatedLayerRuntime.sdkInitSwitch.get(0) == 1
    }

    fun getAudioMediationEvtaVioSDKInitSwitch(): Boolean{
        return audioMediatedLayerRuntime.sdkInitSwitch.size == 3 && audioMediatedLayerRuntime.sdkInitSwitch.get(1) == 1
    }

    fun getAudioMediationSoundCheckLimit(): Int{
        return audioMediatedLayerRuntime.soundCheckLimit
    }

    fun getAudioMediationDestroyCount(): Int{
        return audioMediatedLayerRuntime.destroyCount
    }

    fun getImpsCountForOblatec(): Int{
        return audioMediatedLayerRuntime.impressionCountFromOblatec
    }

    fun getOblatecCPMMultiplier(): Double{
        return audioMediatedLayerRuntime.oblatecCPMMultiplier
    }

    override suspend fun initialize() {
        Logger.d("Audio: Feature:", "AudioMediatedLayer: initialize")
        // Eligibility is skipped when no runtime was loaded, which leaves the feature disabled.
        if(!loadRuntime()) return
        updateEligibility()
    }



    override fun loadRuntime(): Boolean{
        Logger.d("Audio: Feature:", "AudioMediatedLayer: loadRuntime")
        var runtimeTokens: String
        var returnVal: Boolean
        try {
            var runtimeVar1 = AdmonMediation.instance.admonConfig.getRuntime("admon_audio_mediation_var1")
            var runtimeVar2 = AdmonMediation.instance.admonConfig.getRuntime("admon_audio_mediation_var2")
            var expVariant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_audio_mediation")

            // Variant 1 reads var1 and variant 2 reads var2. Any other variant, or an invalid
            // string for the chosen variant, reports failure without touching the runtime.
            if(expVariant == 1 && MediationUtil.isValidString(runtimeVar1)){
                returnVal = audioMediatedLayerRuntime.loadRuntime(runtimeVar1!!)
                runtimeTokens = runtimeVar1!!
            }else if(expVariant == 2 && MediationUtil.isValidString(runtimeVar2)){
                returnVal = audioMediatedLayerRuntime.loadRuntime(runtimeVar2!!)
                runtimeTokens = runtimeVar2!!
            }else{
                returnVal = false
                runtimeTokens = ""
            }

            // This is reported whether or not parsing succeeded. The last argument is the
            // runtime's current values, which are still the defaults when nothing was loaded.
            FeatureHealth.checkRuntime("AudioMediatedLayer", returnVal, runtimeTokens, audioMediatedLayerRuntime.toString())

        return returnVal
        }catch (e: Exception){
            Logger.e("Audio: Feature:", "AudioMediatedLayer: Could not get runtime or experiment for audioAds mediated layer", e)
            return false

        }
    }




    override suspend fun updateEligibility() {
        Logger.d("Audio: Feature:", "AudioMediatedLayer: updateEligibility")
        var reasonCode = StringBuilder()
        var tokens = StringBuilder()
        var impressionCounts = 0
        var isMediationEnabled: Boolean

        // This counts the stored audio records, with the -1 arguments passed as given. A count
        // below 4, such as 3, makes the feature ineligible.
        impressionCounts = PrebidUtils.historicalClient(AdmonMediation).getRecordCountForAdType(MediationConstants.AD_TYPE_AUDIO, -1, -1)
        isMediationEnabled = if(impressionCounts < 4) {
            false
        }else {
            true
        }

        // A switch value of 1 forces mediation on, whatever the record count.
        if(audioMediatedLayerRuntime.mediationLogicSwitch ==1){
            isMediationEnabled = true
        }
        if(!isMediationEnabled) {
            reasonCode.append("imps_eligibility@")
            // When the feature is ineligible, the reported token is the record count for ad type
            // 6, not the audio count computed above.
            impressionCounts = PrebidUtils.historicalClient(AdmonMediation).getRecordCountForAdType(
                6, -1, -1
            )
            tokens.append(impressionCounts).append("@")

        }
        FeatureHealth.checkEligibility("AudioMediatedLayer", isMediationEnabled, reasonCode.toString(), tokens.toString())

        if(!isMediationEnabled){
            return
        }
        // This only becomes true when eligible, and nothing here sets it back to false, so
        // repeated calls cannot disable the feature.
        isFeatureEnabled = true
        Logger.d("Audio: Feature:", "AudioMediatedLayer: feature enabled")
    }
}
