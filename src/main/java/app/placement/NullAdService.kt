/*
 * Reports that no ad ever exists: loads, requests and hasAd return false, and displayAd does
 * nothing.
 */
package app.placement

class NullAdService : AdService {
    override suspend fun loadAd(adName: String) = false

    override suspend fun requestAd(name: String, adName: String) = false
    override fun hasAd(name: String) = false

    override fun displayAd(name: String) {
    }
}
