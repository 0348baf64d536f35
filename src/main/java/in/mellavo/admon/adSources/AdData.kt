/*
 * Holds one ad's network details and revenue, each optional and mutable.
 */
package `in`.mellavo.admon.adSources

data class AdData(
    var  networkName: String? = null,
    var  creativeId : String? = null,
    var  networkPlacement : String? = null,
    var  waterfallName: String? = null,
    var  revenue: Double? = null,
)
