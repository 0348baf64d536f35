/*
 * Serializable trigger parameters for one video show; both fields default empty.
 */
package `in`.mellavo.admon.feature.video

import kotlinx.serialization.Serializable

@Serializable
data class RvShowParams(
    var source: String = "",
    var cooldownFeatureUsed: String = "",
)
