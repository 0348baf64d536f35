/*
 * Keeps an in-memory map of configs per PlacementId, and lookups of an id never added get a fresh
 * default PlacementConfig instead of null.
 */
package io.oblatec.internal.state

import io.oblatec.internal.log.Logger2
import io.oblatec.internal.config.PlacementConfig
import io.oblatec.sdk.domain.PlacementId

object PlacementConfigStore {
    private val placementConfigs = mutableMapOf<PlacementId, PlacementConfig>()

    fun defaultPlacementConfig(): PlacementConfig {
        Logger2.d("No placement config found for this placementId" +
                " - using default config")
        // A new instance is made on each call, and it is not stored in the map.
        return PlacementConfig()
    }

    fun addPlacementConfig(placementId: PlacementId,
                           placementConfig: PlacementConfig) {
        // Adding the same id again replaces the earlier config.
        placementConfigs[placementId] = placementConfig
    }

    fun getPlacementConfig(placementId: PlacementId): PlacementConfig {
        return placementConfigs[placementId] ?: defaultPlacementConfig()
    }
}
