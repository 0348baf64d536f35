/*
 * Parses a colon-separated "rate:switch" string, such as "5:1", into the sampling rate and view
 * switch that MemoryTracking reads. The defaults of 5 and 0 stay until a parse succeeds.
 */
package `in`.mellavo.admon.feature.memoryTracking

import `in`.mellavo.admon.util.Logger

class MemoryTrackingRuntime {
    var underSamplingRate: Int = 5
    var viewSwitch:Int = 0
    fun loadRuntime(runtimeData: String): Boolean {
        Logger.d("Feature:","MemoryTracking: loadRuntime: runtimeData - $runtimeData")
        try {
            val values = runtimeData.split(':')
            // Fewer than two fields leave both values unchanged, and extra fields are ignored.
            if(values.size < 2)
                return false
            underSamplingRate = values[0].toInt()
            // If this parse fails, the rate set just above keeps its new value.
            viewSwitch = values[1].toInt()
            Logger.d("Feature:","MemoryTracking: underSamplingRate $underSamplingRate")
            Logger.d("Feature:","MemoryTracking: viewSwitch $viewSwitch")
            return true
        } catch (e: Exception) {
            Logger.e("Feature:", "MemoryTracking: Could not parse runtime", e)
        }
        return false
    }

    override fun toString(): String {
        return "$underSamplingRate:$viewSwitch"
    }
}
