/*
 * On session start, stores the purchase profile and cached puzzle number, then saves the wallet
 * balance under today's local midnight. On a first session, it also copies the balance to the last
 * DAU day when that day is recent, and samples tracking.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil
import kotlin.random.Random

suspend fun HistoricalClient.handleSessionStart(
   lastPurchaseTime : Long ,
   isPayer:Boolean,
   totalIapAmt:Double,
   isSubscription :Boolean,
   isNoAdsBuyer:Boolean,
   isFirstSession:Boolean,
   walletBalance : Int,
) {
   val lastPurchaseMillis = (lastPurchaseTime
           + AdmonMediation.instance.utilPlatform.localTimeOffset / 1000)


   historicClientModel!!.setUserData(
       isPayer,totalIapAmt,MediationUtil.convertToMilliSeconds(lastPurchaseMillis),isSubscription,isNoAdsBuyer,
       AdmonMediation.instance.applicationData.cachedPuzzleNumber
   )
   if (isFirstSession) {
       val lastDauReturnDate = historicClientModel!!.getLastDauMidNightTimeStamp()
       // A zero timestamp is skipped, as is any day before the midnight 28 days back.
       if (lastDauReturnDate !=0L && lastDauReturnDate >= MediationUtil.getDMinusNthDayMidnightTimestamp(28L))
           historicClientModel!!.upsertUserWalletBalance(walletBalance.toLong(), lastDauReturnDate)
   }
    historicClientModel!!.upsertUserWalletBalance(walletBalance.toLong(), MediationUtil.getLocalMidnightTimestamp())
    // Tracking is sent only for a small random share of first sessions
    if (isFirstSession && Random.nextInt(100) <= 10) {
       sendHistoricClientTracking()
    }
}
