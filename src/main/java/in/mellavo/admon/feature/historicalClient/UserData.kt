/*
 * Holds mutable per-user purchase, subscription, revenue and session figures as one
 * kotlinx-serializable record, with daily purchase sums keyed by Long.
 */
package `in`.mellavo.admon.feature.historicalClient

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input, but the first five must be present or
 * decoding fails.
 */
@Serializable
data class UserData(
    var lastPurchaseTimeStamp : Long,
    var isUserPayer : Boolean,
    var isUserSubscriber : Boolean,
    var lifetimeIapRevenueSum : Double,
    var dayLevelIapSum : MutableMap<Long,Double>,
    var isNoAdsPackageBuyer: Boolean = false,
    var puzzleNumber:Int = 0,
    var currentDaySessionCount: Int = 0,
    var walletBalance: Long = -1L,
    var gameInstallTimeStamp: Long = -1L,
    )
