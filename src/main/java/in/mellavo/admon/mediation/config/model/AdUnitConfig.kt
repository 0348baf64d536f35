/*
 * Holds five mutable lists of ad unit strings, one per ad format, each starting empty so callers
 * can append to them without null checks.
 */
package `in`.mellavo.admon.mediation.config.model

internal class AdUnitConfig {
    var bannerAdUnit: MutableList<String> = mutableListOf()
    var interstitialAdUnit: MutableList<String> = mutableListOf()
    var rvBackfillAdUnit: MutableList<String> = mutableListOf()
    var videoAdUnit: MutableList<String> = mutableListOf()
    var appOpenAdUnit: MutableList<String> = mutableListOf()
}
