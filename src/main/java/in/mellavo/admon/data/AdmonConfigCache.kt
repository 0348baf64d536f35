/*
 * Nullable snapshot of app, user and build settings. Every field starts as null, so null means the
 * value has not been set.
 */
package `in`.mellavo.admon.data

class AdmonConfigCache {
    var gameId: Int? = null
    var syncId: String? = null
    var applicationId: String? = null
    var installTimestamp: Long? = null
    var puzzleNumber: Int? = null
    var totalIAPAmount: Double? = null
    var isSubscriber: Boolean? = null
    var walletBalance: Int? = null
    var userEmail: String? = null
    var userHashParams: String? = null
    var testMode: Boolean? = null
    var amazonBuild: Boolean? = null
    var isTabletOrIPad: Boolean? = null
    var trackingId: String? = null
    var isLatUser: Boolean? = null
    var isUserNoAdsBuyer: Boolean? = null
    var countryCode: String? = null
    var hasConsent: Boolean? = null
    var purchaseTimestamp: Long? = null
    var dtBuild: Boolean? = null
    var dtBuildNumber: Int? = null
    /**
     * This is the only non-null field; it starts false, and nothing here links it to the other
     * fields.
     */
    var isCached = false

}
