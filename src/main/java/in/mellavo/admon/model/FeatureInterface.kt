/*
 * Contract for one feature: suspending initialize and eligibility update, plus loadRuntime.
 */
package `in`.mellavo.admon.model

interface FeatureInterface {
    suspend fun initialize()
    suspend fun updateEligibility()
    fun loadRuntime(): Boolean
}
