package com.evtavio.sdk.services

import com.evtavio.sdk.utility.DeveloperUtility

/**
 * Holds the result of AdRequestCoordinator creation, including both the coordinator
 * and the developerUtility.
 */
data class AdRequestCoordinatorResult(
    val coordinator: AdRequestCoordinator,
    val developerUtility: DeveloperUtility
)
