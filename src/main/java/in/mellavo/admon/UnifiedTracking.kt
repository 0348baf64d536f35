/*
 * Builds analytics events for the ad mediation layer and hands each one to TrackingManager as a
 * category plus six positional fields. Each public method reads one event's data from an AdUnit
 * and the shared AdmonMediation application data, joins the values with "@" and "#", and passes
 * them to sendUnifiedTracking. That helper then replaces every ":" with "~" in all seven fields
 * before sending. Loaded-unit lists come from the decision maker's sorted CPM arrays, filtered by
 * getLoadedAdUnitNameCpmArray. Most public methods return early until initialize has stored the
 * decision maker and historical client. Most senders also catch and log their own exceptions
 * instead of passing them to the caller.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.feature.historicalClient.HistoricalClient
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.networks.BidmachineNet
import `in`.mellavo.admon.networks.InmobiNet
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import java.util.Locale

/**
 * One instance holds the two collaborators and an init flag, and every event method reads them.
 */
class UnifiedTracking {
  /**
   * Supplies per-placement game request counts and impression counts; it is set only by
   * initialize.
   */
  lateinit var historicalClient: HistoricalClient
  /**
   * Supplies ad units, eligibility strings, sorted CPM arrays, ranks and banner timing; it is set
   * only by initialize.
   */
  lateinit var decisionMaker: MultiMediationDecisionMaker
  /**
   * Guarded methods check this before touching the lateinit fields, because reading an unset
   * lateinit throws.
   */
  private var isInitialized = false

  /**
   * Must run before the guarded events can send. The `!!` throws a NullPointerException if
   * mediation has no decision maker yet, and in that case the flag stays false.
   */
  public fun initialize(historic: HistoricalClient) {
    decisionMaker = AdmonMediation.getInstance().getMediation().multiMediationDecisionMaker!!
    historicalClient = historic
    // The flag is set last, so it only becomes true once both lateinit fields hold values.
    isInitialized = true
  }

  //region | app lifecycle |
  public fun initCallback(mediationSource: Int) {
    // Returns quietly before initialization because the action string reads decisionMaker.
    if (!isInitialized) {
      Logger.d("Tracking:", "notInitialized: initCallback:")
      return
    }

    try {
      Logger.d("Tracking:", "initCallback: sending")

      val category = "ad_tracking_admon"
      // The action pairs the calling source's name with its init status, for example
      // "<name>@<status>".
      val action = MediationUtil.getMediationSourceName(mediationSource) + "@" + decisionMaker.getInitStatusOfSource(mediationSource)
      val label = "init_callback"
      val s = ""

      val f = AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay.toString()

      // The status of every listed source and network goes into the payload, not just the calling
      // one.
      val gPS = buildMediationSourceStatus()

      val g = buildNetworkStatus()

      sendUnifiedTracking(category, action, label, s, f, gPS, g)
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }

  // Builds the init status string of each mediation source
  private fun buildMediationSourceStatus(): String {
    // The two lists are zipped by position, so id 1 pairs with "MAX", 4 with "IS", 5 with "ADMOB",
    // 3 with "POST" and 6 with "PRE". Reordering one list without the other mislabels the
    // statuses.
    val sourceIds = listOf(1, 4, 5, 3, 6)
    val sourceNames = listOf("MAX", "IS", "ADMOB", "POST", "PRE")
    // The result looks like "MAX:<status>@IS:<status>@ADMOB:<status>@POST:<status>@PRE:<status>".
    // Its colons later become "~" in sendUnifiedTracking.
    return sourceIds.zip(sourceNames).joinToString("@") { (id, name) ->
      "$name:${decisionMaker.getInitStatusOfSource(id)}"
    }
  }

  // Builds the network init status string
  private fun buildNetworkStatus(): String {
    // Reads the init flags of the two directly integrated networks to give
    // "INM:<flag>@BID:<flag>".
    val inmobiStatus = InmobiNet.isInitialized
    val bidmachineStatus = BidmachineNet.isInitialized
    return listOf("INM:$inmobiStatus", "BID:$bidmachineStatus").joinToString("@")
  }
  //endregion

  //region | sdk status |
  fun placementTypeInfo(selectiveInitStatus: Boolean, customAdUnitInitStatus: Boolean,
                        audioAdsStatus: Boolean) {
    try {
      if (!isInitialized) {
        Logger.d("Tracking:", "notInitialized: placementTypeInfo:")
        return
      }
      Logger.d("Tracking:", "placementTypeInfo: sending..")
      // The map is filled as a side effect of getAdTypeUnitsInfo and is later grouped per
      // mediation source for the second event.
      val postBidMap = mutableMapOf<Int, MutableList<String>>()
      // This variant reports the ad units configured per ad type, one "identifier:unitA#unitB"
      // entry per type.
      val eligibleAdUnitList = getAdTypeUnitsInfo(postBidMap)
      val placementStatusList = getPlacementEnabledStatus(audioAdsStatus)

      // Category for tracking
      val category = "ad_tracking_admon"
      val unifiedAction = ""
      val unifiedAction1 = "placement_type_info"
      val unifiedAction2 = "ad_unit_initialize"
      val screen = ""

      // The list has one "placementName:enabled" entry per placement, plus a final audio entry.
      val k = placementStatusList.joinToString("@")
      val f = AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay.toString()
      // The phase and the two init switches are packed into one field, for example
      // "<phase>@true@false".
      val p =
        AdmonMediation.getInstance().getApplicationData().currentPhase.toString() + "@" + selectiveInitStatus + "@" + customAdUnitInitStatus
      // The ad-type entries are joined with "@", so ad types are separated by "@" and units within
      // one type by "#".
      val c = eligibleAdUnitList.joinToString("@")

      // Built from the map that getAdTypeUnitsInfo filled two steps earlier, so the order of these
      // calls matters.
      val g = buildMediationSourceTrackingInfo(postBidMap)
      val s1 = ""

      // Two events go out with the same session field f: first the placement summary, then the
      // per-source unit list with empty screen and last field.
      sendUnifiedTracking(category, unifiedAction, unifiedAction1, k, f, p, c)
      sendUnifiedTracking(category, unifiedAction, unifiedAction2, screen, f, g, s1)
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }

  fun multiMedPlacementTypeInfo(selectiveInitStatus: Boolean, customAdUnitInitStatus: Boolean, audioAdsStatus: Boolean) {
    try {
      if (!isInitialized) {
        Logger.d("Tracking:", "notInitialized: placementTypeInfo:")
        return
      }
      Logger.d("Tracking:", "placementTypeInfo: sending..")
      val postBidMap = mutableMapOf<Int, MutableList<String>>()
      // Only called to fill postBidMap. Its returned per-ad-type list is replaced by the
      // eligibility-based list below.
      getAdTypeUnitsInfo(postBidMap)
      // Unlike placementTypeInfo, units here come from the per-placement eligibility strings and
      // are then grouped by ad type.
      val eligibleAdUnitList = getEligibleAdUnitsForAllAdTypes()
      val placementStatusList = getPlacementEnabledStatus(audioAdsStatus)

      // Category for tracking
      val category = "ad_tracking_admon"
      val unifiedAction = ""
      val unifiedAction1 = "placement_type_info"
      val unifiedAction2 = "ad_unit_initialize"
      val screen = ""


      val k = placementStatusList.joinToString("@")
      val f = AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay.toString()
      val p = AdmonMediation.getInstance().getApplicationData().currentPhase.toString() +
        "@" + selectiveInitStatus + "@" + customAdUnitInitStatus
      val c = eligibleAdUnitList.joinToString("@")

      val g = buildMediationSourceTrackingInfo(postBidMap)
      val s1 = ""

      sendUnifiedTracking(category, unifiedAction, unifiedAction1, k, f, p, c)
      sendUnifiedTracking(category, unifiedAction, unifiedAction2, screen, f, g, s1)
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }

  /**
   * For each ad type in MediationConstants.adTypeArray, asks the decision maker for that type's
   * unit string. The method fills postBidMap with unit names keyed by mediation source and returns
   * one "identifier:names" entry per ad type.
   */
  private fun getAdTypeUnitsInfo(postBidMap: MutableMap<Int, MutableList<String>>): List<String> {
    val eligibleAdUnitList = mutableListOf<String>()

    MediationConstants.adTypeArray.forEach { adType ->
      val adUnitString = decisionMaker.getAdUnitsForAdType(adType)

      // Both ":" and "#" are treated as separators. For example "a:b#c" becomes ["a","b","c"]. An
      // empty string yields one empty name, which is added only if the lookup returns a unit.
      adUnitString.replace(":", "#").split("#").forEach { adUnitName ->
        decisionMaker.getAdUnitForAdUnitName(adUnitName)?.let { adUnit ->
          val mediationSource = adUnit.mediationSource
          // Units are grouped under their AdUnit's mediationSource. A name that appears under
          // several ad types is added once per occurrence.
          postBidMap.getOrPut(mediationSource) { mutableListOf() }.add(adUnitName)
        }
      }

      // The unit string is normalised to "#" separators, for example "IDENT:a#b#c". The entry is
      // added even when no name resolved to a unit.
      eligibleAdUnitList.add(
        MediationUtil.getIdentifierForAdType(
          adType
        ) + ":" + adUnitString.replace(":", "#")
      )
    }

    return eligibleAdUnitList
  }

  /**
   * Produces "placementName:true/false" per placement. A placement counts as enabled when its
   * eligible-name string has any non-blank character.
   */
  private fun getPlacementEnabledStatus(audioAdsStatus: Boolean): MutableList<String> {
    val placementStatusList = mutableListOf<String>()
    MediationConstants.placementArray
      .forEach { placement ->
        val eligibleAdUnitNames = decisionMaker.getEligibleAdUnitNamesForPlacement(placement)
        val isPlacementEnabled = !eligibleAdUnitNames.isBlank()
        placementStatusList.add(MediationUtil.getNameForGamePlacement(placement) + ":" + isPlacementEnabled)
      }
    // The audio placement's status is not derived from eligibility. It is the caller's
    // audioAdsStatus, always appended last.
    placementStatusList.add(MediationUtil.getNameForGamePlacement(MediationConstants.AD_GAME_PLACEMENT_AUDIO) + ":" + audioAdsStatus)
    return placementStatusList
  }

  /**
   * Collects every eligible unit name across all placements. It then regroups the names by ad
   * type, giving one "identifier:a#b" entry per ad type.
   */
  private fun getEligibleAdUnitsForAllAdTypes(): MutableList<String> {
    val distinctPlacementList = mutableListOf<String>()
    val eligibleAdUnitList = mutableListOf<String>()
    // Eligible names per placement are ":"-separated. All of them are flattened into one list,
    // which can contain duplicates across placements.
    MediationConstants.placementArray
      .flatMapTo(distinctPlacementList) { placement ->
        decisionMaker.getEligibleAdUnitNamesForPlacement(placement).split(":")
      }

    MediationConstants.adTypeArray
      .forEach { adType ->
        val adTypeName = MediationUtil.getIdentifierForAdType(adType)
        // Duplicates are removed before filtering. A name is kept when the identifier of the ad
        // type derived from the name equals this ad type's identifier, ignoring case. For example
        // "a" eligible for two placements appears once.
        val adUnitString = distinctPlacementList.distinct()
          .filter { MediationUtil.getIdentifierForAdType(MediationUtil.getAdTypeForAdUnitName(it)).equals(adTypeName, ignoreCase = true) }
          .joinToString("#")
        eligibleAdUnitList.add(MediationUtil.getIdentifierForAdType(adType) + ":" + adUnitString)
      }
    return eligibleAdUnitList

  }

  /**
   * Produces "SRC1:u1#u2@SRC2:@..." in the order of mediationSourceArray. A trailing "@" is kept,
   * and a source with no units still gets an empty slot.
   */
  private fun buildMediationSourceTrackingInfo(postBidMap: MutableMap<Int, out MutableList<String>>): String {
    val g = StringBuilder()
    for (mediationSource in MediationConstants.mediationSourceArray) {
      val mediationSourceName = MediationUtil.getMediationSourceName(mediationSource)
      g.append(mediationSourceName)
      g.append(":")
      // Sources absent from the map give an empty string, so every source keeps its position in
      // the output.
      val eligibleAdUnits = postBidMap[mediationSource]?.joinToString("#") ?: ""
      g.append(eligibleAdUnits)
      g.append("@")
    }
    return g.toString()
  }

  /**
   * sendUnifiedTracking applies this to every field. Any "name:cpm" pair or "label:value" built
   * here therefore reaches TrackingManager as "name~cpm".
   */
  private fun filterInvalidCharacters(columnValue: String): String {
    return columnValue.replace(":", "~")
  }
  //endregion

  //region | unified ad integration |
  fun loadTracking(adUnit: AdUnit?) {
    try {
      // Both an uninitialized tracker and a null unit skip the event silently; only a debug line
      // is logged.
      if (!isInitialized || adUnit == null) {
        Logger.d("Tracking:", "notInitialized/null: loadTracking:")
        return
      }
      Logger.d("Tracking:", "loadTracking: sending..")
      val c: String
      val s: String
      // Banner units and full-screen units build their fields differently. Each builder returns a
      // pair that fills the c and s fields.
      if (adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_BANNER) {
        val bannerLoadTrackingInfo = buildBannerLoadTrackingInfo(adUnit)
        c = bannerLoadTrackingInfo.first
        s = bannerLoadTrackingInfo.second
      } else {
        val fullScreenLoadTrackingInfo = buildFullScreenLoadTrackingInfo(adUnit)
        c = fullScreenLoadTrackingInfo.first
        s = fullScreenLoadTrackingInfo.second
      }

      val k = adUnit.trackAdType

      // Timing, request ids, session number and retry count are joined with "@" in a fixed order
      // that downstream consumers read by position.
      val p = adUnit.adTimeSinceRequest.toString() +
        "@" + adUnit.adTimeSinceRetry +
        "@" + adUnit.adTimeSinceLoad +
        "@" + adUnit.adUnitRequestId +
        "@" + adUnit.adTypeRequestId +
        "@" + AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay +
        "@" + adUnit.retryCountAtRequest

      // The prebid segment is appended only when non-empty, so f has either two or three "@"
      // segments.
      val f = adUnit.loadedNetwork + "@" + MediationUtil.toNonScientificString(adUnit.cpm) +
        (if (adUnit.prebidInfo.isNotEmpty()) "@" + adUnit.prebidInfo else "")

      // Category for tracking
      val category = "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource).lowercase(Locale.ROOT)
      val unifiedAction = "load"


      // The ad type goes into the second position and the "load" label into the third. The
      // positions differ from the placement events, which put the placement name second.
      sendUnifiedTracking(category, k, unifiedAction, c, p, f, s)
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }

  /**
   * Finds where this banner unit sits among loaded units in the sorted CPM array for placement 2.
   * It returns (position string, id/top-unit string).
   */
  private fun buildBannerLoadTrackingInfo(adUnit: AdUnit): Pair<String, String> {
    val bannerCpmArray = decisionMaker.getSortedCpmArray(2, true)
    val loadedAdUnitList = getLoadedAdUnitNameCpmArray(bannerCpmArray)

    // Stays 0 when the unit is not among the loaded entries, so 0 means "not found". Positions
    // start at 1.
    var adPosition = 0
    for (i in loadedAdUnitList.indices) {
      val s = loadedAdUnitList[i]
      // Matching is by substring containment on the "name:cpm" entry, not exact name equality.
      if (s.contains(adUnit.name)) {
        adPosition = i + 1
        break
      }
    }

    // Only the first slot carries data; the five "@" keep the field's slot count fixed. Position 3
    // gives "3@@@@@".
    val c = "$adPosition@@@@@"


    // The third segment is the highest-ranked loaded entry, or empty when nothing is loaded.
    val p = adUnit.adUnitId +
      "@" + adUnit.networkPlacement +
      "@" + (if(loadedAdUnitList.isNotEmpty()) loadedAdUnitList[0] else "")


    val s = p +
      "@@@@@@" + adUnit.userAvgCpmAtRequest

    return Pair(c, s)
  }

  /**
   * For each placement, records the top loaded "name:cpm" into one string and this unit's 1-based
   * rank into another. The pair is returned in the order (ranks, descriptor) to match
   * loadTracking's (c, s).
   */
  private fun buildFullScreenLoadTrackingInfo(adUnit: AdUnit): Pair<String, String> {
    var adPosition: Int
    val eligiblePlacementList = mutableListOf<String>()
    val c = StringBuilder(adUnit.adUnitId + "." + adUnit.name)
    val s = adUnit.networkPlacement.toString()

    // Build the 'c' string
    c.append("@").append(s).append("@")

    // Placement 2 gets an empty rank and an empty descriptor slot. Every placement therefore still
    // produces exactly one "@" in c and one element in the rank list.
    for (n in MediationConstants.placementArray) {
      if (n == 2) {
        eligiblePlacementList.add("")
        c.append("@")
        continue
      }
      val sortedCpmArray = decisionMaker.getSortedCpmArray(n, true)
      val loadedAdUnits = getLoadedAdUnitNameCpmArray(sortedCpmArray)
      if (loadedAdUnits.isNotEmpty()) {
        c.append(loadedAdUnits[0])
        // indexOfFirst gives -1 when the unit is not loaded for that placement, which is reported
        // as an empty slot. Otherwise the rank is index + 1, so the first entry reports 1.
        adPosition = loadedAdUnits.indexOfFirst { it.contains(adUnit.name) }
        eligiblePlacementList.add(if (adPosition == -1) "" else (adPosition + 1).toString())
      } else {
        eligiblePlacementList.add("")
      }
      c.append("@")
    }
    c.append(adUnit.userAvgCpmAtRequest)
    val p = eligiblePlacementList.joinToString(separator = "@")

    // The order is swapped relative to the local names: the rank list becomes the caller's c and
    // the descriptor becomes s.
    return Pair(p, c.toString())
  }

  /**
   * Returns the top loaded "name:cpm" entry and the number of loaded entries for a placement, or
   * ("", 0) when none are loaded.
   */
  private fun getLoadedAdUnitsForPlacement(placement: Int): Pair<String, Int> {
    val sortedCpmArray = decisionMaker.getSortedCpmArray(placement, true)
    val loadedAdUnitList = getLoadedAdUnitNameCpmArray(sortedCpmArray)
    return if (loadedAdUnitList.isNotEmpty()) {
      Pair(loadedAdUnitList[0], loadedAdUnitList.size)
    } else {
      Pair("", 0)
    }
  }

  /**
   * Keeps the order of the sorted array but drops entries that are malformed or whose unit is
   * unknown or not loaded. Surviving entries are returned unchanged as "name:cpm" strings.
   */
  private fun getLoadedAdUnitNameCpmArray(sortedAdUnitArray: Array<String>?): List<String> {

    if (sortedAdUnitArray == null || sortedAdUnitArray.isEmpty()) {
      return ArrayList()
    }
    return sortedAdUnitArray.mapNotNull { adUnitNameCpm ->
      val split = adUnitNameCpm.split(":")
      // Only exactly two parts are accepted. "a:1.5" passes, while "a" or "a:1:2" are dropped.
      if (split.size != 2) {
        null
      } else {
        // takeIf drops units whose loaded flag is false, and the original string is returned
        // rather than the AdUnit.
        decisionMaker.getAdUnitForAdUnitName(split[0])?.takeIf { it.loaded }?.let { adUnitNameCpm }
      }
    }.toList()
  }

  @JvmOverloads
  fun requestTracking(
    adUnit: AdUnit?, requestReason: String, postBidNetworkName: String = "", postBidFloorCpm: String = ""
  ) {
    try {
      if (!isInitialized || adUnit == null) {
        Logger.d("Tracking:", "notInitialized/null: requestTracking:")
        return
      }
      Logger.d("Tracking:", "requestTracking: sending..")

      val c: String
      val s: String
      if (adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_BANNER) {
        val bannerRequestTrackingInfo = buildBannerRequestTrackingInfo(adUnit)
        c = bannerRequestTrackingInfo.first
        s = bannerRequestTrackingInfo.second
      } else {
        val fullScreenRequestTrackingInfo = buildFullScreenRequestTrackingInfo(adUnit)
        c = fullScreenRequestTrackingInfo.first
        s = fullScreenRequestTrackingInfo.second
      }

      // A non-empty postbid floor from the caller replaces the unit's own cpmFloor in the reported
      // floor slot.
      val cpmFloor = if (postBidFloorCpm.isNotEmpty()) postBidFloorCpm
      else adUnit.cpmFloor

      val k = adUnit.trackAdType
      val p = adUnit.adUnitRequestId.toString() + "@" +
        adUnit.adTypeRequestId + "@" +
        AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay + "@" +
        adUnit.retryCountAtRequest + "@" +
        adUnit.fallingFloorStatus

      // The floor and ceiling setup is sent as fourteen "@"-separated values in a fixed order,
      // with the postbid network name in the ninth position.
      val f = requestReason + "@" + adUnit.multiplierType  + "@" + adUnit.floorType +
        "@" + adUnit.cpmFloorMultiplier + "@" + cpmFloor + "@" + adUnit.ceilType +
        "@" + adUnit.cpmCeilMultiplier + "@" + adUnit.cpmCeil + "@" + postBidNetworkName +
        "@" + adUnit.localTimeFloorMultiplier + "@" + adUnit.cpmBucketFloorMultiplier +
        "@" + adUnit.minimumFloorValueMultiplier + "@" + adUnit.minimumFloorValueUsedStatus +
        "@" + adUnit.countryFloorUsedStatus

      // Category for tracking
      val category = "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource).lowercase(Locale.ROOT)
      val unifiedAction = "request"

      sendUnifiedTracking(category, k, unifiedAction, c, p, f, s)
      Logger.d("Tracking:", "requestTracking: sent success")
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }

  /**
   * Summarises banner placement state at request time: the loaded-unit count in c, and unit id,
   * top loaded entry and user average CPM in s.
   */
  private fun buildBannerRequestTrackingInfo(adUnit: AdUnit): Pair<String, String> {
    val loadedAdUnitsForPlacement = getLoadedAdUnitsForPlacement(MediationConstants.AD_GAME_PLACEMENT_BANNER)
    val requestAdUnitName = loadedAdUnitsForPlacement.first
    val loadedAdUnitCount = loadedAdUnitsForPlacement.second
    // The count fills the first slot and six "@" follow, for example "2@@@@@@".
    val c = "$loadedAdUnitCount@@@@@@"
    // The top entry is blanked when the count is zero, although getLoadedAdUnitsForPlacement
    // already returns "" in that case.
    val p = adUnit.adUnitId + "@" + (if(loadedAdUnitCount <=0) "" else requestAdUnitName) + "@@@@@@"
    val s = p + adUnit.userAvgCpmAtRequest

    return Pair(c, s)
  }

  /**
   * Like the full-screen load builder, but reports how many units are loaded per placement instead
   * of this unit's rank. For interstitial and rewarded units it appends postbid ranks.
   */
  private fun buildFullScreenRequestTrackingInfo(adUnit: AdUnit): Pair<String, String> {
    val c = StringBuilder(adUnit.adUnitId + "." + adUnit.name).append("@")
    val eligiblePlacementList = mutableListOf<String>()

    for (placement in MediationConstants.placementArray) {
      // Banner placement keeps an empty slot in both outputs so later placements stay at fixed
      // positions.
      if (placement == MediationConstants.AD_GAME_PLACEMENT_BANNER) {
        eligiblePlacementList.add("")
        c.append("@")
        continue
      }
      val sortedCpmArray = decisionMaker.getSortedCpmArray(placement, true)
      val loadedAdUnits = getLoadedAdUnitNameCpmArray(sortedCpmArray)
      if (loadedAdUnits.isNotEmpty()) {
        c.append(loadedAdUnits[0]) // Append name of the first loaded adUnit
        // The count is stored as text, so a placement with three loaded units contributes "3".
        eligiblePlacementList.add(loadedAdUnits.size.toString()) // Add count of loaded adUnits
      } else {
        eligiblePlacementList.add("") // Add empty string if no loaded adUnits
      }
      c.append("@") // Add "@" after each placement iteration
    }

    var s = ""

    // Only interstitial and rewarded units get a "@PostBid:<rankIT>#<rankRV>" suffix. The ranks
    // are for that type's postbid unit name within both the interstitial and rewarded placements.
    // Other placements leave s empty.
    when (adUnit.gamePlacement) {
      MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> s = "@PostBid:" + decisionMaker.getAdUnitRankForPlacement(MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL, PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME) + "#" + decisionMaker.getAdUnitRankForPlacement(MediationConstants.AD_GAME_PLACEMENT_REWARDED, PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
      MediationConstants.AD_GAME_PLACEMENT_REWARDED -> s = "@PostBid:" + decisionMaker.getAdUnitRankForPlacement(MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL, PostBidConstants.PB_REWARDED_AD_UNIT_NAME) + "#" + decisionMaker.getAdUnitRankForPlacement(MediationConstants.AD_GAME_PLACEMENT_REWARDED, PostBidConstants.PB_REWARDED_AD_UNIT_NAME)
    }

    c.append(adUnit.userAvgCpmAtRequest)
    // The postbid suffix already starts with "@", so it adds one more segment after the
    // per-placement counts.
    val p = eligiblePlacementList.joinToString(separator = "@") + s

    return Pair(p, c.toString())
  }

  /**
   * Sends an "x_button_view" event with view timing and the caller's xButtonStartTime. On failure
   * it also reports the exception to AdmonMediation besides logging it.
   */
  fun xButtonViewTracking(adUnit: AdUnit?, xButtonStartTime: Int) {
    try {
      if (!isInitialized || adUnit == null) {
        Logger.d("Tracking:", "unified: notInitialized/null: xButton View Tracking:")
        Logger.d("Tracking:", "forceCloseButton: UnifiedTracking: xButtonViewTracking() - not initialized or adUnit is null")
        return
      }
      Logger.d("Tracking:", "unified: x button view tracking: sending..")
      Logger.d("Tracking:", "forceCloseButton: UnifiedTracking: xButtonViewTracking() called with xButtonStartTime: $xButtonStartTime")
      val gamePlacement = MediationUtil.getNameForGamePlacement(adUnit.gamePlacement)
      val mediationSource = MediationUtil.getMediationSourceName(adUnit.mediationSource)
      var screen = AdmonMediation.getInstance().getApplicationData().screen

      // B2B placements are tracked with a suffixed screen
      if (adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_IT || adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_RV) {
        screen = "$screen.b2b"
      }

      Logger.d("Tracking:", "forceCloseButton: UnifiedTracking: xButtonViewTracking() - gamePlacement: $gamePlacement, mediationSource: $mediationSource, screen: $screen")

      // The game request count comes from historicalClient for the unit's placement. The last two
      // segments are time since view and the x button start time.
      val f = adUnit.adUnitRequestId.toString() + "@" + adUnit.adTypeRequestId + "@" +
        AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay + "@" +
        adUnit.retryCountAtRequest + "@" + historicalClient.getGameRequestCountForPlacement(adUnit.gamePlacement) + "@" + adUnit.adTimeSinceView + "@" + xButtonStartTime
      // 's' parameter with ad unit identification
      val s = adUnit.adUnitId + "@" + adUnit.networkPlacement

      Logger.d("Tracking:", "forceCloseButton: UnifiedTracking: xButtonViewTracking() - trackF: $f, trackS: $s")

      // Category for tracking - use same format as other methods
      val category = "ad_tracking_admon_$mediationSource"
      val unifiedAction = "x_button_view"
      sendUnifiedTracking(category, gamePlacement, unifiedAction, screen, f, adUnit.loadedNetwork, s)
      Logger.d("Tracking:", "forceCloseButton: UnifiedTracking: xButtonViewTracking() - tracking sent successfully")
    } catch (e: Exception) {
      Logger.e("Tracking:", "forceCloseButton: UnifiedTracking: xButtonViewTracking() - exception occurred: $e")
      // reportException is reached through AdmonMediation.instance rather than getInstance().
      AdmonMediation.instance.reportException(e)
    }
  }
  //endregion

  //region | ads lifecycle |

  /*region Banner */
  fun bannerShow(adUnit: AdUnit?) {
    try {
      if (!isInitialized || adUnit == null) {
        Logger.d("Tracking:", "notInitialized/null: bannerShow:")
        return
      }
      Logger.d("Tracking:", "bannerShow: sending..")
      // The decision maker's time since the last banner hide leads f, followed by the session
      // number.
      val timeFromLastBannerHide = decisionMaker.timeFromLastBannerHide

      val f = timeFromLastBannerHide.toString() + "@" + AdmonMediation.getInstance().getApplicationData()
        .sessionNumOfTheDay

      // Category for tracking
      val category = "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource).lowercase(Locale.ROOT)

      val unifiedAction = adUnit.trackAdType

      val screen = AdmonMediation.getInstance().getApplicationData().screen

      // A trailing "_FL" is stripped from the unit name, so "Banner_FL" is reported as "Banner".
      val p = adUnit.adUnitId + "." + adUnit.name.removeSuffix("_FL")

      // g is sent empty, and the unit descriptor goes last.
      sendUnifiedTracking(category, unifiedAction, "game_show", screen, f, "", p)
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }

  fun clickTracking(adUnit: AdUnit?) {
    try {
      if (!isInitialized || adUnit == null) {
        Logger.d("Tracking:", "notInitialized/null: clickTracking:")
        return
      }
      Logger.d("Tracking:", "clickTracking: sending..")
      val gamePlacement = MediationUtil.getNameForGamePlacement(adUnit.gamePlacement)
      val mediationSource = MediationUtil.getMediationSourceName(adUnit.mediationSource)
        .lowercase(Locale.ROOT)
      val screen = AdmonMediation.getInstance().getApplicationData().screen

      // Request ids, session, retry count and the placement's game request count are joined with
      // "@".
      val f = adUnit.adUnitRequestId.toString() + "@" + adUnit.adTypeRequestId + "@" +
        AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay + "@" +
        adUnit.retryCountAtRequest + "@" + historicalClient.getGameRequestCountForPlacement(adUnit.gamePlacement)

      // The network that actually filled the ad is reported separately from the unit descriptor.
      val g = adUnit.loadedNetwork

      val p = adUnit.adUnitId + "." + adUnit.name + "@" + adUnit.networkPlacement

      // Category for tracking
      val category = "ad_tracking_admon_$mediationSource"

      // The click event carries the placement name, "click", the current screen and the fields
      // above.
      sendUnifiedTracking(category, gamePlacement, "click", screen, f, g, p)
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }

  fun bannerHidden(adUnit: AdUnit?) {
    try {
      if (!isInitialized || adUnit == null) {
        Logger.d("Tracking:", "notInitialized/null: bannerHidden:")
        return
      }
      Logger.d("Tracking:", "bannerHidden: sending..")
      // Both banner timings are read from the decision maker at the moment the hide is tracked.
      val timeFromLastBannerViewRequest = decisionMaker.timeFromLastBannerViewRequest
      val lastBannerLoadTime = decisionMaker.lastBannerLoadTime

      val f = timeFromLastBannerViewRequest.toString() + "@" + lastBannerLoadTime + "@" +
        AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay

      val screen = AdmonMediation.getInstance().getApplicationData().screen

      val unifiedAction = adUnit.trackAdType

      // Category for tracking
      val category = "ad_tracking_admon_" + MediationUtil.getMediationSourceName(
        adUnit.mediationSource
      ).lowercase(Locale.ROOT)

      // The running banner hidden count from the decision maker fills the g slot.
      val c = decisionMaker.bannerHiddenCount.toString()

      // The "_FL" suffix is removed here, as in bannerShow.
      val s = adUnit.adUnitId + "." + adUnit.name.removeSuffix("_FL")
      sendUnifiedTracking(category, unifiedAction, "hidden", screen, f, c, s)
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }


  /*endregion*/


  /*region FullScreen*/
  fun viewRequest(adUnit: AdUnit?) {
    try {
      if (!isInitialized || adUnit == null) {
        Logger.d("Tracking:", "notInitialized/null: viewRequest:")
        return
      }
      Logger.d("Tracking:", "viewRequest: sending..")
      val s: String
      var k: String
      val p: String
      val gamePlacement = MediationUtil.getNameForGamePlacement(adUnit.gamePlacement)
      val mediationSource = MediationUtil.getMediationSourceName(adUnit.mediationSource).lowercase(Locale.ROOT)
      val screen = AdmonMediation.getInstance().getApplicationData().screen

      // The true-flag sorted array for the unit's own placement is filtered to loaded entries.
      // That list feeds both events.
      val sortedCpmArray = decisionMaker.getSortedCpmArray(adUnit.gamePlacement, true)
      val loadedAdUnitList = getLoadedAdUnitNameCpmArray(sortedCpmArray)

      // The Triple is (timing and ids, loaded summary, id and top entry), which is sent in that
      // order as f, g and s.
      val filterInfo = buildViewRequestTrackingInfo(adUnit, loadedAdUnitList)
      k = filterInfo.first
      p = filterInfo.second
      val g = filterInfo.third

      // Category for tracking
      val category = "ad_tracking_admon_$mediationSource"

      // The first of two events; both use the same category, placement and screen.
      sendUnifiedTracking(category, gamePlacement, "view_request", screen, k, p, g)

      // Only the first and third parts are used. The middle list is replaced by adUnitListWithCpm
      // below.
      val info = buildViewCachingCpmTrackingInfo(adUnit, loadedAdUnitList)
      k = info.first
      s = info.third


      // This list is built from getSortedCpmArray called with false rather than true, then
      // filtered and joined with "#".
      val adUnitListWithCpm = getLoadedAdUnitNameCpmArray(
        decisionMaker.getSortedCpmArray(adUnit.gamePlacement, false)
      ).joinToString(separator = "#")
      sendUnifiedTracking(category, gamePlacement, "view_caching_cpm", screen, k, adUnitListWithCpm, s)
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }

  /**
   * Returns the timing, id and session field ending in "@", the loaded-list summary, and
   * "adUnitId@topEntry".
   */
  private fun buildViewRequestTrackingInfo(
    adUnit: AdUnit,
    loadedAdUnitList: List<String>
  ): Triple<String, String, String> {
    val timeSinceLoad = adUnit.adTimeSinceLoad
    val timeSinceView = adUnit.adTimeSinceView
    val adUnitRequestId = adUnit.adUnitRequestId
    val adTypeReqId = adUnit.adTypeRequestId

    val sessionNumOfTheDay = AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay
    val retryCountAtRequest = adUnit.retryCountAtRequest

    val g = StringBuilder()
    // A trailing "@" is appended after the retry count, so the field ends with an empty segment.
    g.append(timeSinceLoad.toString() + "@" + timeSinceView + "@" + adUnitRequestId + "@" + adTypeReqId + "@" + sessionNumOfTheDay + "@" + retryCountAtRequest + "@")

    historicalClient.getGameRequestCountForPlacement(adUnit.gamePlacement)
    // With entries ["a:2","b:1"] this gives "2@a:2#b:1". With none it is "@", which keeps two
    // segments.
    val p = if (loadedAdUnitList.isNotEmpty()) loadedAdUnitList.size.toString() + "@" + (loadedAdUnitList.joinToString("#")) else "@"

    // When nothing is loaded the second segment is empty.
    val b2 = adUnit.adUnitId + "@" + (if (loadedAdUnitList.isNotEmpty()) loadedAdUnitList[0] else "")

    return Triple(g.toString(), p, b2)
  }

  /**
   * Returns request ids and counts, loaded units rewritten with their current CPM, and a
   * descriptor of this unit and the top entry.
   */
  private fun buildViewCachingCpmTrackingInfo(adUnit: AdUnit, loadedAdUnitList: List<String>): Triple<String, String, String> {
    val adUnitRequestId = adUnit.adUnitRequestId
    val adTypeReqId = adUnit.adTypeRequestId

    val sessionNumOfTheDay = AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay
    val retryCountAtRequest = adUnit.retryCountAtRequest

    val gameRequestCount = historicalClient.getGameRequestCountForPlacement(adUnit.gamePlacement)
    val g = adUnitRequestId.toString() + "@" + adTypeReqId + "@" + sessionNumOfTheDay + "@" + retryCountAtRequest + "@" + gameRequestCount + "@"

    // Each entry's CPM is re-read from the resolved AdUnit instead of the sorted array's text.
    // Entries whose name no longer resolves are dropped.
    val loadedAdUnitsWithCpm = loadedAdUnitList.mapNotNull { adUnitWithCpm ->
      val split = adUnitWithCpm.split(":")
      if (split.size == 2) {
        decisionMaker.getAdUnitForAdUnitName(split[0])?.let {
          it.name + ":" + MediationUtil.toNonScientificString(it.cpm)
        }
      } else {
        null
      }
    }.toList().joinToString("#")

    // The unit name loses a trailing "_FL" here, but the top entry is reported as stored.
    val s = adUnit.adUnitId + "@" + adUnit.networkPlacement + "@" + (if (loadedAdUnitList.isNotEmpty()) loadedAdUnitList[0] else "") +
      "@" + adUnit.name.removeSuffix("_FL") + "@" + MediationUtil.toNonScientificString(adUnit.cpm)

    return Triple(g, loadedAdUnitsWithCpm, s)
  }

  /**
   * Reports a failed show with timing, ids and a truncated error.
   */
  fun viewFailTracking(adUnit: AdUnit?, errorMessage: String) {
    try {
      if (!isInitialized || adUnit == null) {
        Logger.d("Tracking:", "notInitialized/null: viewFailTracking:")
        return
      }

      Logger.d("Tracking:", "viewFailTracking: sending..")

      val gamePlacement = MediationUtil.getNameForGamePlacement(adUnit.gamePlacement)
      val mediationSource = MediationUtil.getMediationSourceName(adUnit.mediationSource).lowercase(Locale.ROOT)
      val screen = AdmonMediation.getInstance().getApplicationData().screen

      val f = adUnit.adTimeSinceLoad.toString() + "@" + adUnit.adTimeSinceView + "@" +
        adUnit.adUnitRequestId + "@" + adUnit.adTypeRequestId + "@" +
        AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay + "@" +
        adUnit.retryCountAtRequest + "@" + historicalClient.getGameRequestCountForPlacement(adUnit.gamePlacement)
      // Only the first 50 characters of the error message are kept.
      val g = adUnit.loadedNetwork + "@" + (errorMessage.take(50))
      val s = adUnit.adUnitId + "." + adUnit.name

      // Category for tracking
      val category = "ad_tracking_admon_$mediationSource"

      sendUnifiedTracking(category, gamePlacement, "view_fail", screen, f, g, s)
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }


  /**
   * Reports a shown ad with the caller's revenue and force-close setup.
   */
  fun viewTracking(adUnit: AdUnit?, cpm: Double, forceCloseTime: Long) {
    try {
      if (!isInitialized || adUnit == null) {
        Logger.d("Tracking:", "notInitialized/null: viewTracking:")
        return
      }

      Logger.d("Tracking:", "viewTracking: sending..")

      val gamePlacement = MediationUtil.getNameForGamePlacement(adUnit.gamePlacement)
      val mediationSource = MediationUtil.getMediationSourceName(adUnit.mediationSource).lowercase(Locale.ROOT)
      val screen = AdmonMediation.getInstance().getApplicationData().screen

      val sortedCpmArray = decisionMaker.getSortedCpmArray(adUnit.gamePlacement, true)
      val loadedAdUnitList = getLoadedAdUnitNameCpmArray(sortedCpmArray)

      val f = adUnit.adTimeSinceLoad.toString() + "@" + adUnit.adTimeSinceView + "@" +
        adUnit.adUnitRequestId + "@" + adUnit.adTypeRequestId + "@" +
        AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay + "@" +
        adUnit.retryCountAtRequest + "@" + historicalClient.getGameRequestCountForPlacement(adUnit.gamePlacement)
      // g combines the filling network, revenue, a multiplier-scaled comparison value and the top
      // loaded unit.
      val g = buildViewTrackingG(adUnit, loadedAdUnitList, cpm)

      // The force-close time is left blank for banner ad types or when the caller passes -1.
      // Otherwise it is sent as a number, for example 5000 becomes "5000".
      val forceCloseSetupS = if (adUnit.mediationAdType == MediationConstants.AD_TYPE_BANNER || forceCloseTime == -1L) ""
      else forceCloseTime.toString()
      val s = adUnit.adUnitId + "." + adUnit.name + "@" + adUnit.networkPlacement + "@" + forceCloseSetupS

      // Category for tracking
      val category = "ad_tracking_admon_$mediationSource"

      sendUnifiedTracking(category, gamePlacement, "view", screen, f, g, s)
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }

  /**
   * Builds the comparison segment for a view. The revenue passed in by viewTracking is scaled by
   * the decision maker's CPM comparison multiplier, and prebid info is appended when present.
   */
  private fun buildViewTrackingG(adUnit: AdUnit, loadedAdUnitList: List<String>, revenue: Double): String {
    var secondAdUnitCpm = ""
    // The top loaded entry is the first in the sorted list. Its "name:cpm" text is reported as-is,
    // while secondAdUnitCpm uses the unit's current cpm value.
    val secondAdUnitName = if (loadedAdUnitList.isNotEmpty()) {
      val adUnitNameWithCpm = loadedAdUnitList[0]
      val splitNameCpmArray = adUnitNameWithCpm.split(":")
      val adUnitName = splitNameCpmArray[0]
      decisionMaker.getAdUnitForAdUnitName(adUnitName)?.let {
        // Stays empty when the top entry's name no longer resolves to a unit.
        secondAdUnitCpm = adUnitName + ":" + it.cpm
      }
      adUnitNameWithCpm
    } else {
      ""
    }

    // The multiplier depends on this unit's ad type and placement.
    val adUnitCpmMultiplier = decisionMaker.getCpmComparisonMultiplier(adUnit.mediationAdType, adUnit.gamePlacement)
    // For example, multiplier 1.2 and revenue 0.5 give 0.6, formatted by toNonScientificString.
    val secondAdUnitCpmWithMultiplier = MediationUtil.toNonScientificString(adUnitCpmMultiplier * revenue)

    // Order: network@revenue@thisName:scaled@topName:topCpm@topEntry.
    val tempCpm = adUnit.loadedNetwork + "@" + MediationUtil.toNonScientificString(revenue) + "@" + adUnit.name + ":" + secondAdUnitCpmWithMultiplier + "@" + secondAdUnitCpm + "@" + secondAdUnitName

    var filteredStatusS = tempCpm

    // Prebid info is only added when non-empty, as in loadTracking.
    if (adUnit.prebidInfo.isNotEmpty()) filteredStatusS = "$tempCpm@${adUnit.prebidInfo}"

    return filteredStatusS
  }


  /**
   * Sends only the per-source "ad_unit_initialize" summary. It does not check isInitialized before
   * using decisionMaker through getAdTypeUnitsInfo.
   */
  fun multiMedAdUnitInit(adUnit: AdUnit?) {
    if (adUnit == null) return
    val postBidMap = mutableMapOf<Int, MutableList<String>>()
    getAdTypeUnitsInfo(postBidMap)
    sendUnifiedTracking("ad_tracking_admon", "", "ad_unit_initialize", "",
                        AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay.toString(),
                        buildMediationSourceTrackingInfo(postBidMap), "")
  }

  /**
   * Logs under the audio caching tag and reports exceptions to AdmonMediation instead of logging
   * them.
   */
  public fun pauseTracking(adUnit: AdUnit?, pauseReason: String) {
    try {
      if (!isInitialized || adUnit == null) {
        Logger.d("Audio: Caching", "unified: notInitialized/null: pauseTracking:")
        return
      }
      Logger.d("Audio: Caching", "unified: pauseTracking: sending..")

      val gamePlacement = MediationUtil.getNameForGamePlacement(adUnit.gamePlacement)
      val mediationSource = MediationUtil.getMediationSourceName(adUnit.mediationSource)
      val screen = AdmonMediation.getInstance().getApplicationData().screen
      val s = adUnit.adUnitId + "@" + adUnit.name

      // The pause reason fills the fifth slot, and the mediation source is not lowercased in the
      // category.
      sendUnifiedTracking("ad_tracking_admon_" + mediationSource, gamePlacement, "pause", screen, pauseReason, adUnit.loadedNetwork, s)
    } catch (e: Exception) {
      AdmonMediation.instance.reportException(e)
    }
  }

  /**
   * Takes a non-null AdUnit and does not check isInitialized. Exceptions are reported to
   * AdmonMediation.
   */
  fun toasterTracking(adUnit: AdUnit, uiVariant: String) {
    try {
      val mediationSource = MediationUtil.getMediationSourceName(adUnit.mediationSource)
      val gamePlacement = MediationUtil.getNameForGamePlacement(adUnit.gamePlacement)
      val screen = AdmonMediation.getInstance().getApplicationData().screen

      // The UI variant is sent under the "logo_position" label, with g empty.
      sendUnifiedTracking("ad_tracking_admon_" + mediationSource, gamePlacement, "logo_position", screen, uiVariant, "", adUnit.adUnitId + "." + adUnit.name)
    } catch (e: Exception) {
      AdmonMediation.instance.reportException(e)
    }
  }

  /**
   * Reports a reward grant with ids, counts and time since view.
   */
  public fun grantTracking(adUnit: AdUnit?) {
    try {
      if (!isInitialized || adUnit == null) {
        Logger.d("Tracking:", "notInitialized/null: grantTracking:")
        return
      }
      Logger.d("Tracking:", "grantTracking: sending..")

      val gamePlacement = MediationUtil.getNameForGamePlacement(adUnit.gamePlacement)
      val mediationSource = MediationUtil.getMediationSourceName(adUnit.mediationSource).lowercase(Locale.ROOT)
      val screen = AdmonMediation.getInstance().getApplicationData().screen
      // The same field layout is used by grantApprovedTracking, so both events can be matched by
      // position.
      val f = adUnit.adUnitRequestId.toString() + "@" + adUnit.adTypeRequestId + "@" +
        AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay + "@" +
        adUnit.retryCountAtRequest + "@" + historicalClient.getGameRequestCountForPlacement(
        adUnit.gamePlacement
      ) + "@" + adUnit.adTimeSinceView
      val p = adUnit.adUnitId + "." + adUnit.name + "@" + adUnit.networkPlacement
      sendUnifiedTracking("ad_tracking_admon_" + mediationSource, gamePlacement, "grant", screen, f, adUnit.loadedNetwork, p)
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }

  /**
   * Mirrors grantTracking but sends the "grant_approved" label.
   */
  public fun grantApprovedTracking(adUnit: AdUnit?) {
    try {
      if (!isInitialized || adUnit == null) {
        Logger.d("Tracking:", "notInitialized/null: grantApprovedTracking:")
        return
      }

      Logger.d("Tracking:", "grantApprovedTracking: sending..")

      val gamePlacement = MediationUtil.getNameForGamePlacement(adUnit.gamePlacement)
      val mediationSource = MediationUtil.getMediationSourceName(adUnit.mediationSource).lowercase(Locale.ROOT)
      val screen = AdmonMediation.getInstance().getApplicationData().screen
      val f = adUnit.adUnitRequestId.toString() + "@" + adUnit.adTypeRequestId + "@" +
        AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay + "@" +
        adUnit.retryCountAtRequest + "@" + historicalClient.getGameRequestCountForPlacement(
        adUnit.gamePlacement
      ) + "@" + adUnit.adTimeSinceView
      val p = adUnit.adUnitId + "." + adUnit.name + "@" + adUnit.networkPlacement
      sendUnifiedTracking("ad_tracking_admon_" + mediationSource, gamePlacement, "grant_approved", screen, f, adUnit.loadedNetwork, p)
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }

  /**
   * Reports the creative id and revenue under a separate "ad_tracking_creative_" category. This
   * method has no try/catch around sendUnifiedTracking.
   */
  public fun creativeTracking(adUnit: AdUnit?, revenue: Double) {
    if (!isInitialized || adUnit == null) {
      Logger.d("Tracking:", "notInitialized/null: creativeTracking")
      return
    }

    val mediationSource = MediationUtil.getMediationSourceName(adUnit.mediationSource).lowercase(Locale.ROOT)
    val category = "ad_tracking_creative_$mediationSource"
    val action = adUnit.trackAdType
    val label = adUnit.creativeId
    val value = ""
    val v1 = adUnit.loadedNetwork
    val v2 = adUnit.networkPlacement
    val v3 = MediationUtil.toNonScientificString(revenue)

    // The empty value sits in the sixth position, after network and network placement, with the
    // revenue last.
    sendUnifiedTracking(category, action, label, v1, v2, value, v3)
  }

  /**
   * Reports a view request from the game for a placement, whether or not a unit is loaded.
   */
  public fun gameViewRequest(gamePlacement: Int) {
    try {
      if (!isInitialized) {
        Logger.d("Tracking:", "notInitialized: gameViewRequest:")
        return
      }

      Logger.d("Tracking:", "gameViewRequest: sending..")

      val placementName = MediationUtil.getNameForGamePlacement(gamePlacement)
      val screen = AdmonMediation.getInstance().getApplicationData().screen

      // Session number and this placement's game request count from historicalClient.
      val f = AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay.toString() + "@" + historicalClient.getGameRequestCountForPlacement(gamePlacement)

      val sortedCpmArray = decisionMaker.getSortedCpmArray(gamePlacement, true)

      val loadedAdUnitList = getLoadedAdUnitNameCpmArray(sortedCpmArray)

      // The count of loaded entries and the entries joined with "#", for example "0@" when none
      // are loaded.
      val k = loadedAdUnitList.size.toString() + "@" + (loadedAdUnitList.joinToString("#"))

      // The last field is the top loaded entry, or empty.
      sendUnifiedTracking("ad_tracking_admon", placementName, "game_view_request", screen, f, k, if (loadedAdUnitList.isNotEmpty()) loadedAdUnitList[0] else "")
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }

  }
  //endregion


  public fun adOnInactivityNotShownTracking(reason: String, networks: String) {
    // Reports why an inactivity ad was not shown. It does not check isInitialized, and the puzzle
    // value from application data goes last.
    sendUnifiedTracking("ad_tracking_admon",
      "ad_on_inactivity",
      "ad_not_shown",
      AdmonMediation.instance.applicationData.screen,
      reason,
      networks,
      AdmonMediation.getInstance()
        .getApplicationData().puzzle.toString()
    )
  }

  /**
   * The device volume percentage is read at call time and sent under the caller's unit name and
   * life-status label.
   */
  public fun trackDeviceVolumePercentage(adUnitName: String, adLifeStatus: String) {
    if (!isInitialized) {
      Logger.d("Tracking:", "notInitialized/null: deviceVolume")
      return
    }
    val volumePercentage = DeviceUtil.getDeviceVolumePercentage().toString()

    sendUnifiedTracking("ad_tracking_admon", adUnitName, adLifeStatus, volumePercentage, "", "", "")
  }

  /**
   * Marks that the inactivity toaster was displayed; only the screen is sent with it.
   */
  public fun adOnInactivityToasterShow() {
    sendUnifiedTracking("ad_tracking_admon",
      "ad_on_inactivity",
      "toaster_view",
      AdmonMediation.instance.applicationData.screen,
      "",
      "",
      ""
    )
  }

  /**
   * Both click flags are packed into one field, for example "true@false".
   */
  public fun adOnInactivityToasterClosed(toasterClick: Boolean, screenClick: Boolean) {
    sendUnifiedTracking("ad_tracking_admon",
      "ad_on_inactivity",
      "toaster_close",
      AdmonMediation.instance.applicationData.screen,
      toasterClick.toString() + "@" + screenClick,
      "",
      ""
    )
  }

  /**
   * availability and the current online state are sent together, for example "true@false", after
   * the session length.
   */
  public fun userInactivityTracking(sessionLength: Long, availability: Boolean) {
    val hasInternet = DeviceUtil.isOnline()
    val f = availability.toString() + "@" + hasInternet
    sendUnifiedTracking("ad_tracking_admon", "ad_on_inactivity", "user_inactivity", sessionLength.toString(), f, "", "")
  }

  /**
   * Sends the ad count as text in the fourth position.
   */
  public fun userActivityTracking(adCount: Int) {
    sendUnifiedTracking("ad_tracking_admon", "ad_on_inactivity", "user_active", adCount.toString(), "", "", "")
  }


  @JvmOverloads
  public fun loadFail(adUnit: AdUnit?, error: String,  postBidNetworkName: String = "") {
    try {
      if (!isInitialized || adUnit == null) {
        Logger.d("Tracking:", "notInitialized/null: loadFail:")
        return
      }
      Logger.d("Tracking:", "loadFail: sending..")

      val p = adUnit.adTimeSinceRequest.toString() + "@" + adUnit.adTimeSinceRetry + "@" + adUnit.adTimeSinceLoad + "@" + adUnit.adUnitRequestId + "@" + adUnit.adTypeRequestId + "@" + AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay + "@" + adUnit.retryCountAtRequest
      val k = adUnit.trackAdType
      val mediationSource = MediationUtil.getMediationSourceName(adUnit.mediationSource).lowercase(Locale.ROOT)
      val category = "ad_tracking_admon_$mediationSource"
      var c = "";
      // Errors longer than 100 characters send characters 100 to 199 in c. A 250-character error
      // loses its last 50 characters, and errors of 100 or fewer leave c empty.
      if(error.length>100){
        val endIndex = error.length.coerceAtMost(200) // 100 + 100 = 200
        c = error.substring(100, endIndex)
      }
      // The first 100 characters go in f together with the postbid network name.
      val f = error.take(100) + "@" + postBidNetworkName
      val s = adUnit.adUnitId + "." + adUnit.name

      sendUnifiedTracking(category, k, "load_fail", c, p, f, s )
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }

  /**
   * Reports an ad close with ids, counts, force-close status and close type.
   */
  public fun closeTracking(adUnit: AdUnit?, forceCloseStatus: Boolean) {
    try {
      if (!isInitialized || adUnit == null) {
        Logger.d("Tracking:", "notInitialized/null: closeTracking:")
        return
      }
      Logger.d("Tracking:", "closeTracking: sending..")

      val gamePlacement = MediationUtil.getNameForGamePlacement(adUnit.gamePlacement)
      val mediationSource = MediationUtil.getMediationSourceName(adUnit.mediationSource).lowercase(Locale.ROOT)
      val screen = AdmonMediation.getInstance().getApplicationData().screen

      var p = adUnit.adUnitRequestId.toString() + "@" + adUnit.adTypeRequestId + "@" +
        AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay + "@" +
        adUnit.retryCountAtRequest + "@" + historicalClient.getGameRequestCountForPlacement(
        adUnit.gamePlacement
      )

      // The force-close group is attached with "#" rather than "@", which separates it from the
      // request-id group in the same field.
      p += "#$forceCloseStatus@" + adUnit.adTimeSinceView + "@" + AdmonMediation.getInstance().getFeatureController().forceCloseV2.adCloseType

      val g = adUnit.loadedNetwork
      val s = adUnit.adUnitId + "." + adUnit.name + "@" + adUnit.networkPlacement

      // Category for tracking
      val category = "ad_tracking_admon_$mediationSource"

      sendUnifiedTracking(category, gamePlacement, "close", screen, p, g, s)
    } catch (e: Exception) {
      Logger.e("MultiMediation:", "Exception occurred", e)
    }
  }

  /**
   * Reports an ad unit's destruction with its feature, reason, impressions since load and rank.
   * The work is done inside a block handed to ExecutorUtil.launchDefault.
   */
  fun destroyTracking(
    adUnit: AdUnit?, featureName: String, destroyReason: String,
    destroyGamePlacement: Int, status: String, reloadCpmThreshold: String
  ) {
    // The guard and every read run inside the block. adUnit fields are therefore read whenever
    // that block executes, and exceptions are caught inside it.
    ExecutorUtil.launchDefault {
      try {
        if (!isInitialized || adUnit == null) {
          Logger.d("Tracking:", "notInitialized/null: destroyTracking")
          // Only the launched block returns here; destroyTracking itself has already returned.
          return@launchDefault
        }
        Logger.d("Tracking:", "destroyTracking: sending..")
        val recoveryType = adUnit.trackAdType
        val recoverySource = MediationUtil.getMediationSourceName(adUnit.mediationSource).lowercase(Locale.ROOT)
        // Counts impressions for the unit's placement since its load timestamp, converted to Int.
        val impressionCount =
          historicalClient.getImpsSinceTimeStampForAdType(adUnit.gamePlacement, adUnit.loadTimeStamp)
            .toInt()
        // The rank is looked up in destroyGamePlacement, which can differ from the unit's own
        // placement.
        val k = featureName + "@" + destroyReason + "@" + impressionCount + "@" +
          decisionMaker.getAdUnitRankForPlacement(destroyGamePlacement, adUnit.name) + "@" + status + "@" + reloadCpmThreshold
        val p = adUnit.adTimeSinceRequest.toString() + "@" + adUnit.adTimeSinceRetry + "@" +
          adUnit.adTimeSinceLoad + "@" + adUnit.adUnitRequestId + "@" + adUnit.adTypeRequestId + "@" +
          AdmonMediation.getInstance().getApplicationData().sessionNumOfTheDay + "@" + adUnit.retryCountAtRequest
        val f = adUnit.loadedNetwork + "@" + MediationUtil.toNonScientificString(adUnit.cpm)
        // The descriptor and top-loaded summary come from buildDestroyTrackingS.
        val g = buildDestroyTrackingS(adUnit)

        // Category for tracking
        val category = "ad_tracking_admon_$recoverySource"

        sendUnifiedTracking(category, recoveryType, "destroy", k, p, f, g)
      } catch (e: Exception) {
        Logger.e("MultiMediation:", "Exception occurred", e)
      }
    }
  }

  /**
   * Starts with "adUnitId.name@", then adds the top loaded entry for placement 2, or the top
   * entries of the other placements.
   */
  private fun buildDestroyTrackingS(adUnit: AdUnit): String {
    val g = StringBuilder()
    g.append(adUnit.adUnitId + "." + adUnit.name + "@")
    // Placement 2 reports only its own top loaded entry followed by six "@".
    when (adUnit.gamePlacement) {
      2 -> {
        val map = decisionMaker.getSortedCpmArray(2, true)
        val list = getLoadedAdUnitNameCpmArray(map)
        if (list.isNotEmpty()) {
          g.append(list[0] + "@@@@@@")
        } else {
          g.append("@@@@@@")
        }
      }
      else -> {
        // Other placements add one "@"-ended slot each. Placement 2 is left empty here.
        MediationConstants.placementArray.forEach { i ->
          if (i == 2) {
            g.append("@")
            return@forEach
          }
          val sortedCpmArray = decisionMaker.getSortedCpmArray(i, true)
          val loadedAdUnitList = getLoadedAdUnitNameCpmArray(sortedCpmArray)
          if (loadedAdUnitList.isNotEmpty()) {
            // A placement's top entry is written only when the destroyed unit is among that
            // placement's loaded entries, matched by substring.
            val index = loadedAdUnitList.indexOfFirst { it.contains(adUnit.name) }
            if (index != -1) g.append(loadedAdUnitList[0])
          }
          g.append("@")
        }
      }
    }

    return g.toString()
  }
  //endregion

  //region | internal methods |
  private fun sendUnifiedTracking(k: String, p: String, c: String, o: String, f: String, g: String, s: String) {
    // All seven fields are filtered the same way, so any ":" built anywhere above reaches the
    // tracker as "~".
    val kR = filterInvalidCharacters(k)
    val pR = filterInvalidCharacters(p)
    val cR = filterInvalidCharacters(c)
    val oR = filterInvalidCharacters(o)
    val fR = filterInvalidCharacters(f)
    val gR = filterInvalidCharacters(g)
    val sR = filterInvalidCharacters(s)

    // The fields are passed to TrackingManager in the same order the callers supplied them.
    val trackingManager = TrackingManager.getInstance()
    trackingManager.track(kR, pR, cR, oR, fR, gR, sR)
  }
  //endregion

}
