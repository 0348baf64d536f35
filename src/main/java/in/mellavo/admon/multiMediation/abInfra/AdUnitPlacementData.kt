/*
 * Holds a default ad unit string plus optional ad unit strings keyed by Double ceiling values,
 * empty unless given.
 */
package `in`.mellavo.admon.multiMediation.abInfra

data class AdUnitPlacementData(
    val defaultAdUnit: String,
    val ceilAdUnits: Map<Double, String> = mutableMapOf()
)
