/*
 * Serializable puzzle-clear record whose isInterstitialShown flag can be changed after creation.
 */
package `in`.mellavo.admon.feature.historicalClient

import kotlinx.serialization.Serializable

@Serializable
data class PuzzleClearData(
    val puzzleClearType:String,
    val puzzleClearTime:Long,
    var isInterstitialShown:Boolean
)
