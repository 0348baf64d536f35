/*
 * Keeps a per-user ad history on top of a HistoricClientModel built from the database and
 * key-value storage, and passes ad request, load, failure, click and hide events to it. initialize
 * must run first: it builds the model, migrates and clears old data, starts DAU tracking, sets
 * isInitialized and then opens a new session. Until then, most entry points return early or give a
 * fallback value. Revenue lists, keyed by ad type, placement and mediation source, are loaded once
 * into an in-memory map of state flows. Most event handlers do their work in IO coroutines, so
 * callers don't wait for it.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.MainAppDatabase
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.storage.KeyValueStorage

class HistoricalClient {
  // ============================================
  // 1. STATE VARIABLES & PROPERTIES
  // ============================================
  private var historicClientModel: HistoricClientModel? = null

  // Pre-loaded cache for revenue data
  // Keyed by RevenueCacheKey to support different ad types and placements
  private val revenueCacheMap: MutableMap<RevenueCacheKey, MutableStateFlow<List<Double>>> = LinkedHashMap()

  var isInitialized: Boolean = false
    private set

  private var settings: KeyValueStorage? = null

  val userSubscriptionStatus :Boolean
    get(){
      if(!isInitialized) return false
      // The !! holds because isInitialized is only set true after historicClientModel has been
      // assigned.
      return historicClientModel!!.userSubscriptionStatus
  }
  val walletBalance :Long
    get(){
      // -1 marks the not-initialized case, so it can't be mistaken for a real zero balance.
      if(!isInitialized) return -1L
      return historicClientModel!!.walletBalance
    }

  fun incGameRequestCountForPlacement(gamePlacement: Int) {
    if (!isInitialized) return
    historicClientModel!!.incGameRequestCountForPlacement(gamePlacement)
  }

  fun incRequestCount(adUnitName: String, adType: Int) {
    if (!isInitialized) return
    historicClientModel!!.incRequestCount(adUnitName, adType)
  }

  // ============================================
  // 2. INITIALIZATION METHODS
  // ============================================

  suspend fun initialize(database: MainAppDatabase, userSettings: KeyValueStorage) {
    try {
      Logger.d("Feature:", "HistoricalClient: Starting initialization")
      settings = userSettings

      historicClientModel = HistoricClientModel(database, userSettings)

      // Check if migration of Flutter data is needed
      checkAndMigrateFlutterData()

      // Clear previous data and start DAU tracking
      historicClientModel!!.clearPreviousData()
      historicClientModel!!.createNewDauData()
      // If anything above throws, the flag stays false and the catch only logs, so the client
      // stays inert. If a later step throws, the flag is already true.
      isInitialized = true
      checkAndUpdatePendingImpression()
      checkAndUpdatePendingSessionData()
      AdmonMediation.instance.applicationData.startNewSession(false)
      updateUserDataAtSessionStart(
          AdmonMediation.instance.applicationData.getPayerStatus(),
          AdmonMediation.instance.applicationData.cachedIsSubscriber,
          AdmonMediation.instance.applicationData.cachedTotalIAPAmount,
          AdmonMediation.instance.applicationData.cachedPurchaseTimestamp,
          AdmonMediation.instance.applicationData.cachedWalletBalance,
          AdmonMediation.instance.applicationData.firstSessionOfTheDay,
          AdmonMediation.instance.applicationData.cachedIsUserNoAdsBuyer
      )

      Logger.d("Feature:", "HistoricalClient: initialization complete")

      showAllImpressionData()

      // All three DAU windows end at the same D-1 timestamp. Only the start moves between the 7,
      // 14 and 28 day counts.
      val yesterdayMidnight = MediationUtil.getDMinusNthDayMidnightTimestamp(1L)
      val sevenDaysAgoMidnight = MediationUtil.getDMinusNthDayMidnightTimestamp(7L)
      Logger.d("UserData:", "Last7DauDays: ${getDauDaysLastNDays(sevenDaysAgoMidnight, yesterdayMidnight)}")
      Logger.d("UserData:", "Last14DauDays: ${getDauDaysLastNDays(MediationUtil.getDMinusNthDayMidnightTimestamp(14L), yesterdayMidnight)}")
      Logger.d("UserData:", "Last28DauDays: ${getDauDaysLastNDays(MediationUtil.getDMinusNthDayMidnightTimestamp(28L), yesterdayMidnight)}")
    } catch (e: Exception) {
      Logger.e("Feature:", "HistoricalClient: Exception in historic client initialize", e)
    }
  }

  suspend fun initializeRevenueCache(adType: Int, maxCount: Int, gamePlacement: Int, mediationSource: Int) {
    if (!isInitialized) return
    val key = RevenueCacheKey(adType, gamePlacement, mediationSource)
    // An existing key is never reloaded, so a later call with a larger maxCount still keeps the
    // first list. A failed load stores no entry, so the next call tries again.
    if (revenueCacheMap.containsKey(key)) return

    try {
      val revenueList = historicClientModel!!.getRevenueLatestNImps(
          adType, gamePlacement, mediationSource, maxCount
      )
      // The model's list is stored reversed. For example, [5.0, 3.0, 1.0] is cached as [1.0, 3.0,
      // 5.0].
      val orderedList = if (revenueList.isNotEmpty()) revenueList.reversed() else emptyList()
      revenueCacheMap[key] = MutableStateFlow(orderedList)
      Logger.d("Feature:", "HistoricalClient: Revenue cache initialized key=$key, size=${revenueList.size}")
    } catch (e: Exception) {
      Logger.e("Feature:", "HistoricalClient: initializeRevenueCache exception for key=$key", e)
    }
  }

  fun isRevenueCacheInitialized(adType: Int, gamePlacement: Int, mediationSource: Int): Boolean {
    val cache = revenueCacheMap[RevenueCacheKey(adType, gamePlacement, mediationSource)]
    // A key whose cached list is empty also reports false.
    return cache != null && cache.value?.isNotEmpty() == true
  }

  // ============================================
  // 3. AD LIFECYCLE EVENT HANDLERS
  // ============================================

  fun onAdClick(adType: Int, gamePlacement: Int, mediationSource: Int, adUnitName: String) {
    if (!isInitialized) return
    try {
      // Each click gets a fresh IO scope and goes to processAdClick with this client. The caller
      // returns without waiting, and the try only covers launching the coroutine.
      CoroutineScope(Dispatchers.IO).launch {
        processAdClick(adType, gamePlacement, mediationSource, adUnitName, this@HistoricalClient)
      }
    } catch (ex: Exception) {
      Logger.e("Feature:", "HistoricalClient: onAdClick", ex)
    }
  }

  fun onAdHidden(adUnit: AdUnit) {
    if (!isInitialized) return
    // The pending-impression check runs on its own IO coroutine. The full-screen notification
    // below runs at once on the caller's thread, so the two have no fixed order.
    ExecutorUtil.launchIO {
      // Check for pending impression when ad is hidden
      checkAndUpdatePendingImpression()
      Logger.d("Feature:", "HistoricalClient: Pending impression check completed")
    }
    val adUnitType: Int = adUnit.mediationAdType
    // Full-screen ad types
    if (adUnitType == 1 || adUnitType == 3 || adUnitType == 4) {

      // Only mediation ad types 1, 3 and 4 reach this notification.
      AdmonMediation.Companion.instance.applicationData.onFullScreenAdHidden()
    }
  }

  fun onAdLoadFailed(adUnitName: String) {
    if (!isInitialized) return
    CoroutineScope(Dispatchers.IO).launch {
      // Each event puts a single 1 in a different slot of the upsert: a request passes (1, 0, 0),
      // a load (0, 1, 0) and a failure (0, 0, 1).
      historicClientModel!!.upsertAdUnitData(adUnitName, 0L, 0L, 1L)
    }
  }

  fun onAdLoaded(adUnitName: String) {
    if (!isInitialized) return
    CoroutineScope(Dispatchers.IO).launch {
      // A successful load adds one to the middle count only.
      historicClientModel!!.upsertAdUnitData(adUnitName, 0L, 1L, 0L)
    }
  }

  fun onAdRequest(adUnitName: String) {
    if (!isInitialized) return
    CoroutineScope(Dispatchers.IO).launch {
      // A request adds one to the first count only, before the ad's load result is known.
      historicClientModel!!.upsertAdUnitData(adUnitName, 1L, 0L, 0L)
    }
  }

}
