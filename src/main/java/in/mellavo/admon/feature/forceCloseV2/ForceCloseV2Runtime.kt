/*
 * Parses one colon-delimited runtime string into force-close settings for a placement, kept as two
 * parallel sets of fields: one for normal close and one for the X-button close. loadRuntime reads
 * twelve fields and picks a cohort index for each side with getCohortIndex.
 * updateForceCloseTimeMap then uses that index to choose each level's time entry. Callers read the
 * results through the getters. Scalar fields are overwritten on each load, but map entries and any
 * runtime flag cleared to false carry over to later loads on the same instance.
 */
package `in`.mellavo.admon.feature.forceCloseV2

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class ForceCloseV2Runtime {

  private var placementSwitch: Boolean = false
  /**
   * Stays -1 until a load computes it; it indexes the "_"-separated per-level time lists.
   */
  private var placementCohortIndex: Int = -1
  /**
   * A load gets past this field only when it parses to exactly two integers.
   */
  private var placementPayerFlag: List<Int> = emptyList()
  /**
   * Lowercased on load; it is stored and appears in logs and toString, but no getter returns it.
   */
  private var placementNetworkConsideration: String = ""
  /**
   * Keys are lowercased level names and values are the chosen cohort entry split on "*"; the
   * getter hands out this same mutable map.
   */
  private var placementForceCloseTime: MutableMap<String, List<String>> = mutableMapOf()
  private var placementExcludeNetworks: List<String> = emptyList()

  private var placementXButtonSwitch: Boolean = false
  private var placementXButtonCohortIndex: Int = -1
  private var placementXButtonPayerFlag: List<Int> = emptyList()
  private var placementXButtonNetworkConsideration: String = ""
  /**
   * Same shape as the normal map, but every key carries FC_X_BUTTON_SUFFIX.
   */
  private var placementXButtonForceCloseTime: MutableMap<String, List<String>> = mutableMapOf()
  private var placementXButtonExcludeNetworks: List<String> = emptyList()

  /**
   * Both start true and are only ever set to false by updateForceCloseTimeMap; loadRuntime returns
   * them as its pair.
   */
  private var normalForceCloseRuntime = true
  private var xButtonForceCloseRuntime = true

  fun getPlacementSwitchRuntime(): Boolean {
    return placementSwitch
  }

  fun getPlacementXButtonSwitchRuntime(): Boolean {
    return placementXButtonSwitch
  }

  /**
   * Field layout: 0 switch, 1 cohort buckets, 2 payer flag, 3 level times, 4 network
   * consideration, 5 to 9 the same for the X button, 10 and 11 the exclude lists; any fields
   * beyond twelve are ignored. Blank input, too few fields, a payer flag not of size two, or any
   * exception such as a non-numeric bucket returns (false, false), and fields assigned before that
   * point keep their new values.
   */
  fun loadRuntime(
    runtime: String,
      placementName: String?,
  ): Pair<Boolean, Boolean> {
    Logger.d(LOG_FEATURE_TAG, "ForceCloseRuntime: runtime = $runtime")
    try {
      if (!MediationUtil.isValidString(runtime)) {
        return Pair(false, false)
      }
      val info = runtime.split(":")
      if (info.size < 12) {
        Logger.d(
          LOG_FEATURE_TAG,
          "ForceCloseRuntime: runtime split size is not 12 info.size = ${info.size}"
        )
        return Pair(false, false)
      }
      placementSwitch = info[0] == "1"
      // The bucket count from info[1] is passed to updateForceCloseTimeMap as the cohort size, so
      // each level must list one time per bucket.
      placementCohortIndex = getCohortIndex(info[1].split("_").map { it.toInt() })
      placementPayerFlag = info[2].split("_").map { it.toInt() }
      if (placementPayerFlag.size != 2) {
        return Pair(false, false)
      }
      // This must run after the cohort index is set, because that index chooses which per-level
      // entry is stored.
      updateForceCloseTimeMap(info[3], placementCohortIndex, info[1].split("_").size, FC_NORMAL)
      placementNetworkConsideration = info[4].lowercase()
      // An empty info[10] still yields a one-element list holding an empty string, because
      // splitting "" returns [""].
      placementExcludeNetworks = info[10].split("_").map { it.lowercase() }
      placementXButtonSwitch = info[5] == "1"
      placementXButtonCohortIndex =
        getCohortIndex(info[6].split("_").map { it.toInt() })
      placementXButtonPayerFlag = info[7].split("_").map { it.toInt() }
      if (placementXButtonPayerFlag.size != 2) {
        return Pair(false, false)
      }
      updateForceCloseTimeMap(
        info[8],
        placementXButtonCohortIndex,
        info[6].split("_").size,
        FC_X_BUTTON
      )
      placementXButtonNetworkConsideration = info[9].lowercase()
      placementXButtonExcludeNetworks = info[11].split("_").map { it.lowercase() }
      Logger.d(LOG_FEATURE_TAG, "ForceCloseRuntime: $placementName switch = $placementSwitch")
      Logger.d(
        LOG_FEATURE_TAG,
        "ForceCloseRuntime: $placementName placementCohortIndex = $placementCohortIndex"
      )
      Logger.d(
        LOG_FEATURE_TAG,
        "ForceCloseRuntime: $placementName placementPayerFlag = $placementPayerFlag"
      )
      Logger.d(
        LOG_FEATURE_TAG,
        "ForceCloseRuntime: $placementName placementNetworkConsideration = $placementNetworkConsideration"
      )
      Logger.d(
        LOG_FEATURE_TAG,
        "ForceCloseRuntime: $placementName placementLevelForceCloseTimeMap = $placementForceCloseTime"
      )
      Logger.d(
        LOG_FEATURE_TAG,
        "ForceCloseRuntime: $placementName placementXButtonSwitch = $placementXButtonSwitch"
      )
      Logger.d(
        LOG_FEATURE_TAG,
        "ForceCloseRuntime: $placementName placementXButtonCohortIndex = $placementXButtonCohortIndex"
      )
      Logger.d(
        LOG_FEATURE_TAG,
        "ForceCloseRuntime: $placementName placementXButtonPayerFlag = $placementXButtonPayerFlag"
      )
      Logger.d(
        LOG_FEATURE_TAG,
        "ForceCloseRuntime: $placementName placementXButtonNetworkConsideration = $placementXButtonNetworkConsideration"
      )
      Logger.d(
        LOG_FEATURE_TAG,
        "ForceCloseRuntime: $placementName placementXButtonForceCloseTime = $placementXButtonForceCloseTime"
      )
      Logger.d(
        LOG_FEATURE_TAG,
        "ForceCloseRuntime: $placementName placementExcludeNetworks = $placementExcludeNetworks"
      )
      Logger.d(
        LOG_FEATURE_TAG,
        "ForceCloseRuntime: $placementName placementXButtonExcludeNetworks = $placementXButtonExcludeNetworks"
      )
      return Pair(normalForceCloseRuntime, xButtonForceCloseRuntime)
    } catch (e: Exception) {
      Logger.e(
        LOG_FEATURE_TAG,
        "ForceCloseRuntime: exception while loading runtimes",
        e
      )
      return Pair(false, false)
    }
  }

  /**
   * Expects entries shaped like "level@a_b_c", joined by "#". Entries are written into the map for
   * the side named by runtimeType.
   */
  private fun updateForceCloseTimeMap(
    runtime: String,
    cohortIndex: Int,
    cohortSize: Int,
    runtimeType: String,
  ) {
    val levelRuntime = runtime.split("#")
    // An empty section disables this side through its runtime flag and leaves its map untouched.
    if (runtime.isEmpty()) {
      if (runtimeType == FC_NORMAL) {
        normalForceCloseRuntime = false
      } else {
        xButtonForceCloseRuntime = false
      }
      return
    }
    for (level in levelRuntime) {
      val info = level.split("@")
      // Entries without exactly one "@" are skipped silently and do not clear the flag.
      if (info.size != 2) {
        continue
      }
      var levelKey = info[0].lowercase()
      if (runtimeType == FC_X_BUTTON) levelKey += FC_X_BUTTON_SUFFIX
      val levelForceCloseRuntime = info[1].split("_")
      // A size mismatch stops the loop and clears the flag, but levels written before it stay in
      // the map.
      if (levelForceCloseRuntime.size != cohortSize) {
        Logger.d(
          LOG_FEATURE_TAG,
          "ForceCloseRuntime: cohort size mismatch for " +
            "$runtimeType key=$levelKey expected=$cohortSize actual=${levelForceCloseRuntime.size}"
        )
        if (runtimeType == FC_NORMAL) {
          normalForceCloseRuntime = false
        } else {
          xButtonForceCloseRuntime = false
        }
        return
      }
      // For example, with cohortIndex 1, "banner@5_8*3_12" stores ["8", "3"] under "banner", or
      // under "banner_x_button" on the X-button side.
      val forceCloseTime = levelForceCloseRuntime[cohortIndex].split("*")
      if (runtimeType == FC_NORMAL) {
        placementForceCloseTime[levelKey] = forceCloseTime
      } else {
        placementXButtonForceCloseTime[levelKey] = forceCloseTime
      }
    }
  }

  fun getPlacementPayerFlagRuntime(): List<Int> {
    return placementPayerFlag
  }

  fun getPlacementExcludeNetworks(): List<String> {
    return placementExcludeNetworks
  }

  fun getPlacementForceCloseTimeRuntime(): Map<String, List<String>> {
    return placementForceCloseTime
  }

  fun getPlacementXButtonPayerRuntime(): List<Int> {
    return placementXButtonPayerFlag
  }

  fun getPlacementXButtonExcludeNetworks(): List<String> {
    return placementXButtonExcludeNetworks
  }

  fun getPlacementForceCloseXButtonTimeRuntime(): Map<String, List<String>> {
    return placementXButtonForceCloseTime
  }

  /**
   * Returns 0 when the bucket list is empty or no bound has been reached; for example, day 3 with
   * buckets [5, 10] gives 0. With buckets [0, 7, 30] and a day count of 10, it skips 30, matches 7
   * and returns 1.
   */
  fun getCohortIndex(cohortBuckets: List<Int>): Int {
    val daysSinceInstall = PrebidUtils.calendarDay(AdmonMediation)
    // Highest bucket whose lower bound has been reached
    for (i in cohortBuckets.indices.reversed()) {
      if (daysSinceInstall >= cohortBuckets[i]) {
        return i
      }
    }
    return 0
  }

  companion object {
    private const val LOG_FEATURE_TAG = "Feature:"
    private const val FC_NORMAL = "normal_close"
    private const val FC_X_BUTTON = "x_button_close"
    private const val FC_X_BUTTON_SUFFIX = "_x_button"
  }


  /**
   * Fields are joined with "@" and the two halves with "&&", and both exclude lists come after the
   * X-button half.
   */
  override fun toString(): String {
    return "placementSwitch=$placementSwitch" +
      "@placementCohortIndex=$placementCohortIndex" +
      "@placementPayerFlag=$placementPayerFlag" +
      "@placementNetworkConsideration=$placementNetworkConsideration" +
      "@placementForceCloseTime=$placementForceCloseTime" +
      "@normalForceCloseRuntime=$normalForceCloseRuntime" +
      "&&" +
      "placementXButtonSwitch=$placementXButtonSwitch" +
      "@placementXButtonCohortIndex=$placementXButtonCohortIndex" +
      "@placementXButtonPayerFlag=$placementXButtonPayerFlag" +
      "@placementXButtonNetworkConsideration=$placementXButtonNetworkConsideration" +
      "@placementXButtonForceCloseTime=$placementXButtonForceCloseTime" +
      "@xButtonForceCloseRuntime=$xButtonForceCloseRuntime" +
      "@placementExcludeNetworks=$placementExcludeNetworks" +
      "@placementXButtonExcludeNetworks=$placementXButtonExcludeNetworks"
  }

}
