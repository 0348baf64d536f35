/*
 * Holds the tuning values of the audio mediation layer and fills them from one colon-separated
 * runtime string. Every field starts with a default, so readers get usable values even when
 * loadRuntime is never called or fails.
 */
package `in`.mellavo.admon.audioMediation.audio.feature.audioMediatedLayer

import `in`.mellavo.admon.util.Logger

class AudioMediatedLayerRuntime {
    var sdkInitSwitch: List<Int> = listOf(1,1,1)
    var soundCheckLimit = 10
    var impressionCountFromOblatec  = 20
    var oblatecCPMMultiplier: Double = 1.1
    var destroyCount = 3
    var mediationLogicSwitch: Int = 0
    var retryOnLoadFailSwitch: Int = 0
    var evtaVioRetrySwitch: Int = 1
    var minCPMEvtaVio: Double = 4.5


    fun loadRuntime(runtimeData: String): Boolean{
        try{
            // The string needs at least 9 tokens in this fixed order, and any extra tokens are
            // ignored. For example, "1_0_1:10:20:1.1:3:0:1:4.5:0" sets sdkInitSwitch to [1, 0, 1],
            // soundCheckLimit to 10 and mediationLogicSwitch to 0.
            var runtimeTokens = runtimeData.split(":")
            if(runtimeTokens.size < 9)
                return false
            sdkInitSwitch = runtimeTokens[0].split("_").map { it.toInt() }
            soundCheckLimit = runtimeTokens[1].toInt()
            impressionCountFromOblatec = runtimeTokens[2].toInt()
            oblatecCPMMultiplier = runtimeTokens[3].toDouble()
            destroyCount = runtimeTokens[4].toInt()
            retryOnLoadFailSwitch = runtimeTokens[5].toInt()
            evtaVioRetrySwitch = runtimeTokens[6].toInt()
            minCPMEvtaVio = runtimeTokens[7].toDouble()
            mediationLogicSwitch = runtimeTokens[8].toInt()

            Logger.d("Audio: Feature:", "AudioMediatedLayer: Runtime: sdkInitSwitch $sdkInitSwitch")
            Logger.d("Audio: Feature:", "AudioMediatedLayer: Runtime: soundCheckLimit $soundCheckLimit")
            Logger.d("Audio: Feature:", "AudioMediatedLayer: Runtime: impressionCountFromOblatec $impressionCountFromOblatec")
            Logger.d("Audio: Feature:", "AudioMediatedLayer: Runtime: oblatecCPMMultiplier $oblatecCPMMultiplier")
            Logger.d("Audio: Feature:", "AudioMediatedLayer: Runtime: destroyCount $destroyCount")
            Logger.d("Audio: Feature:", "AudioMediatedLayer: Runtime: retryOnLoadFailSwitch $retryOnLoadFailSwitch")
            Logger.d("Audio: Feature:", "AudioMediatedLayer: Runtime: evtaVioRetrySwitch $evtaVioRetrySwitch")
            Logger.d("Audio: Feature:", "AudioMediatedLayer: Runtime: minCPMEvtaVio $minCPMEvtaVio")
            Logger.d("Audio: Feature:", "AudioMediatedLayer: Runtime: mediationLogicSwitch $mediationLogicSwitch")
            // True is returned only after all nine fields have parsed.
            return true
        }
        catch (e: Exception){
            Logger.e("Audio:", "AudioMediatedLayer: Could not parse runtime of Audio Mediated Layer Runtime", e)
            return false
        }
    }

    /**
     * This joins the values with colons like the input string does. However, the list prints as
     * [1, 0, 1] rather than 1_0_1, so this output cannot be passed back into loadRuntime.
     */
    override fun toString(): String{
        return sdkInitSwitch.toString() + ":" + soundCheckLimit + ":" + impressionCountFromOblatec + ":" + oblatecCPMMultiplier + ":" + destroyCount + ":" + retryOnLoadFailSwitch + ":" + evtaVioRetrySwitch + ":" + minCPMEvtaVio + ":" + mediationLogicSwitch

    }

}
