/*
 * Reports mediation initialization, integration status and computed ad units to the mediation
 * tracker, each after a debug log line. Initialization goes through trackAd under a "health"
 * category. The other methods use trackHealth with an event name and four string slots. The two
 * checkAdUnitsComputed overloads share one event name and differ only in how the ad unit slot is
 * filled.
 */
package `in`.mellavo.admon.health

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

object MediationHealth {
    fun checkInitialization(adType: String) {
        Logger.d("Health: Mediation:", "Initialization: $adType")
        // Passes six values to trackAd: the "health" category, the mediation_init event, the ad
        // type and three empty slots.
        AdmonMediation.getInstance().mediation.trackAd(
            "health",
            "mediation_init",
            adType,
            "",
            "",
            ""
        )
    }

    fun checkIntegration(adType: String, integrationStatus: Boolean) {
        Logger.d(
            "Health: Mediation:",
            "Integration: $adType integrationStatus - $integrationStatus"
        )
        // The integration status is sent as "true" or "false" in the second slot.
        AdmonMediation.getInstance().mediation.trackHealth(
            "mediation_integration",
            adType,
            integrationStatus.toString(),
            "",
            ""
        )
    }

    fun checkAdUnitsComputed(placementName: String, adUnitId: String) {
        Logger.d(
            "Health: Mediation:",
            "AdUnitsComputed: $placementName adUnit - $adUnitId"
        )
        AdmonMediation.getInstance().mediation.trackHealth(
            "mediation_adunits",
            placementName,
            adUnitId,
            "",
            ""
        )
    }

    /**
     * Sends the same mediation_adunits event as the single-id overload, with all ids packed into
     * one slot.
     */
    fun checkAdUnitsComputed(placementName: String, adUnitIds: List<String>) {
        Logger.d(
            "Health: Mediation:",
            "AdUnitsComputed: $placementName adUnit - $adUnitIds"
        )
        // Each ad unit id is followed by "@"
        val stringBuilder = java.lang.StringBuilder()
        for (s in adUnitIds) {
            stringBuilder.append(s).append("@")
        }
        // For the ids ["a", "b"] the slot is "a@b@", and an empty list sends an empty string.
        AdmonMediation.getInstance().mediation.trackHealth(
            "mediation_adunits",
            placementName,
            stringBuilder.toString(),
            "",
            ""
        )
    }
}
