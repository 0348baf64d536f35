/*
 * Holds Prebid runtime settings parsed from one colon-separated config string by loadRuntimes.
 * PrebidManager reads these fields for eligibility, floor resolution, ad unit choice and SDK init
 * options. Fields keep their defaults until a parse succeeds.
 */
package `in`.mellavo.admon.adSources.prebid

import `in`.mellavo.admon.util.Logger

/**
 * Runtime configuration holder for Prebid banner.
 */
class PrebidRuntimes {

    // ------------------------------------------------------------------ //
    // Runtime fields - read-only from outside
    // ------------------------------------------------------------------ //

    var featureSwitch: Boolean = false
        private set
    var sendWinNotifAtView: Boolean = false
        private set
    var useMedianetRenderer: Boolean = false
        private set
    var minMemAvailable: Int = 0
        private set
    var eligibleGeos: String = ""
        private set
    var reloadInterval: Int = -1
        private set
    var refreshInterval: Int = -1
        private set
    var countryLevelFloors: String = "-1"
        private set
    var adUnitId: String = ""
        private set

    /**
     * Uses '@' separators and leaves out the two init flags; PrebidManager passes this text to the
     * runtime health check.
     */
    override fun toString(): String {
        return "featureSwitch=$featureSwitch@minMem=$minMemAvailable" +
            "@geos=$eligibleGeos@reloadInterval=$reloadInterval" +
            "@refreshInterval=$refreshInterval@countryLevelFloors=$countryLevelFloors" +
            "@adUnitId=$adUnitId"
    }

    /**
     * Parses the colon-delimited runtime config string.
     *
     * Format: featureSwitch:minMemAvailable:eligibleGeos:reloadInterval:refreshInterval:countryLevelFloors[:adUnitId[:sendWinNotifAtView[:useMedianetRenderer]]]
     */
    fun loadRuntimes(runtimeData: String): Boolean {
        Logger.d("Feature:", "PrebidRuntimes: loadRuntimes, data=$runtimeData")
        if (runtimeData.isEmpty()) {
            Logger.d("Feature:", "PrebidRuntimes: runtime data empty")
            return false
        }
        return try {
            val parts = runtimeData.split(":")
            // Fewer than six fields rejects the string before any field is assigned, so earlier
            // values stay in place.
            if (parts.size < 6) {
                Logger.d("Feature:", "PrebidRuntimes: invalid format, parts=${parts.size}")
                return false
            }
            // Only the exact text '1' turns a switch on. Numeric fields that do not parse fall
            // back to 0 for the memory threshold and -1 for the intervals, rather than failing the
            // load.
            featureSwitch       = parts[0] == "1"
            minMemAvailable     = parts[1].toIntOrNull() ?: 0
            eligibleGeos        = parts[2]
            reloadInterval      = parts[3].toIntOrNull() ?: -1
            refreshInterval     = parts[4].toIntOrNull() ?: -1
            countryLevelFloors  = parts[5]
            adUnitId            = if (parts.size > 6) parts[6] else ""
            sendWinNotifAtView  = parts.size > 7 && parts[7] == "1"
            useMedianetRenderer = parts.size > 8 && parts[8] == "1"

            Logger.d("Feature:", "PrebidRuntimes: featureSwitch: $featureSwitch")
            Logger.d("Feature:", "PrebidRuntimes: minMemAvailable: $minMemAvailable")
            Logger.d("Feature:", "PrebidRuntimes: eligibleGeos: $eligibleGeos")
            Logger.d("Feature:", "PrebidRuntimes: reloadInterval: $reloadInterval")
            Logger.d("Feature:", "PrebidRuntimes: refreshInterval: $refreshInterval")
            Logger.d("Feature:", "PrebidRuntimes: countryLevelFloors: $countryLevelFloors")
            Logger.d("Feature:", "PrebidRuntimes: adUnitId: $adUnitId")
            Logger.d("Feature:", "PrebidRuntimes: sendWinNotifAtView: $sendWinNotifAtView")
            Logger.d("Feature:", "PrebidRuntimes: useMediaNetRenderer: $useMedianetRenderer")

            true
        } catch (e: Exception) {
            Logger.e("Feature:", "PrebidRuntimes: runtime parsing error", e)
            false
        }
    }
}
