/*
 * Holds the settings of a banner price-ceiling feature and fills them from either a compact
 * delimited string (loadRuntime) or a JSON object (parseJson). toJson writes the same fields under
 * the key names parseJson reads, so its output can be fed back to restore them, runtimeId
 * excepted. loadRuntime scans "##"-separated entries and adopts the first whose cohort ids pass
 * FeatureUtil.isUserVariantEligible(2, ...). Fields keep their defaults until a loader overwrites
 * them, and every field is a public mutable property with no locking.
 */
package `in`.mellavo.admon.mediation.max.feature.banner.priceCeilingBanner

import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class PriceCeilingBannerRuntime() {
    /**
     * Index of the entry loadRuntime adopted, or -1 when none was adopted; parseJson leaves it
     * unchanged.
     */
    var runtimeId = -1
    /**
     * These defaults are the same values parseJson falls back to when a scalar key is missing or
     * not numeric.
     */
    var eligibleDayNum = 2
    var impressionBuckets: List<String> = ArrayList()
    var minBannerImpsFromEligibleDay: Map<String, Int> = HashMap()
    var lastNumBannerImpsForCPMCalculation: Map<String, Int> = HashMap()
    var bannerCPMMultipliers: Map<String, Map<String, List<Double>>> = HashMap()
    var priceFloorCPMMultipliers: Map<String, Map<String, List<Double>>> = HashMap()
    var cpmCeilRefreshPercentage = 10
    var minCPMCeil = 1.0
    var maxCPMFloor = 0.0

    fun loadRuntime(runtimeData: String): Boolean {
        Logger.d(
            "Mediation: Max: Feature:", "PriceCeilingBanner: loadRuntime: runtimeData - $runtimeData"
        )
        // Reset first so that a call which matches nothing returns false even after an earlier
        // successful load; fields set by that earlier load are not reset.
        runtimeId = -1
        try {
            val values = runtimeData.split("##")
            // A string with no "##" splits into a single element and is rejected, e.g. "a:b" gives
            // size 1.
            if (values.size < 2) return false
            for (i in values.indices) {
                val value = values[i]
                // Entries rejected by MediationUtil.isValidString are skipped instead of ending
                // the scan.
                if (!MediationUtil.isValidString(value)) continue

                val runtimeVariables = value.split(":")
                // An entry needs the cohort ids plus the nine settings read at indexes 1 to 9; a
                // shorter entry returns false at once, even if a later entry could have matched,
                // while extra fields are ignored.
                if (runtimeVariables.size < 10) return false
                val cohortIdsRuntime =
                    runtimeVariables[0].split("_").map { it.toInt() }
                val isValidUser =
                    FeatureUtil.isUserVariantEligible(2, cohortIdsRuntime)
                // The first eligible entry wins; the break at the end of this block stops the
                // scan.
                if (isValidUser) {
                    // Set before parsing, so a parse failure is undone by the catch, but fields
                    // assigned before the failing one keep their new values.
                    runtimeId = i
                    // Index 0 holds the cohort ids
                    var idx = 1


                    eligibleDayNum = runtimeVariables[idx++].toInt()
                    // Field 2 is split on underscores, e.g. "a_b" gives ["a", "b"].
                    impressionBuckets =
                        runtimeVariables[idx++].split("_")
                    // Field 3 uses "key^count" pairs joined by "&", e.g. "b1^5&b2^20" gives {b1=5,
                    // b2=20}; with duplicate keys the last pair wins, and a pair without "^"
                    // throws and fails the load.
                    minBannerImpsFromEligibleDay =
                        runtimeVariables[idx++].split("&")
                            .associate {
                                val parts =
                                    it.split("^")
                                parts[0] to parts[1].toInt()
                            }
                    // Field 4 has the same "key^count&key^count" format as field 3.
                    lastNumBannerImpsForCPMCalculation =
                        runtimeVariables[idx++].split("&")
                            .associate {
                                val parts =
                                    it.split("^")
                                parts[0] to parts[1].toInt()
                            }
                    // Field 5 is two-level: outer entries split on "&" as "key=inner", inner
                    // entries split on "|" as "key^a_b", e.g. "x=p^1.2_0.8|q^1.0_1.0" gives
                    // {x={p=[1.2, 0.8], q=[1.0, 1.0]}}. Only the first two numbers are kept, and
                    // fewer than two throws.
                    bannerCPMMultipliers =
                        runtimeVariables[idx++].split("&")
                            .associate {
                                val parts =
                                    it.split("=")
                                parts[0] to parts[1].split("|")
                                    .associate {
                                        val parts =
                                            it.split("^")
                                        parts[0] to parts[1].split("_")
                                            .map { it.toDouble() }.let { listOf(it[0], it[1]).toMutableList() }
                                    }
                            }
                    // Field 6 uses the same two-level format and two-number lists as field 5.
                    priceFloorCPMMultipliers =
                        runtimeVariables[idx++].split("&")
                            .associate {
                                val parts =
                                    it.split("=")
                                parts[0] to parts[1].split("|")
                                    .associate {
                                        val parts =
                                            it.split("^")
                                        parts[0] to parts[1].split("_")
                                            .map { it.toDouble() }.let { listOf(it[0], it[1]).toMutableList() }
                                    }
                            }

                    // Fields 7 to 9 are plain numbers; a non-numeric value throws and the load
                    // returns false.
                    cpmCeilRefreshPercentage = runtimeVariables[idx++].toInt()
                    minCPMCeil = runtimeVariables[idx++].toDouble()
                    maxCPMFloor = runtimeVariables[idx++].toDouble()

                    Logger.d(
                        "Mediation: Max: Feature:",
                        "PriceCeilingBanner: Runtime: eligibleDiff $eligibleDayNum"
                    )
                    Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: impressionBuckets $impressionBuckets")
                    Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: minBannerImpsFromEligibleDay $minBannerImpsFromEligibleDay")
                    Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: lastNumBannerImpsForCPMCalculation $lastNumBannerImpsForCPMCalculation")
                    Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: bannerCPMMultipliers $bannerCPMMultipliers")
                    Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: priceFloorCPMMultipliers $priceFloorCPMMultipliers")
                    Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: cpmCeilRefreshPercentage $cpmCeilRefreshPercentage")
                    Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: minCPMCeil $minCPMCeil")
                    Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: Runtime: maxCPMFloor $maxCPMFloor")
                    break
                }
            }
        } catch (e: Exception) {
            // Any exception from the splitting, indexing or number parsing above ends here and
            // makes the load return false.
            Logger.e(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: Could not parse runtime of CachingMultipleBanner",
                e
            )
            runtimeId = -1
            return false
        }
        // True only when an eligible entry was found and every one of its fields parsed.
        return runtimeId != -1
    }

    /**
     * Scalars fall back to their defaults and collections to empty when their keys are missing,
     * but a present collection holding a JSON null, or a value of the wrong JSON kind, throws
     * IllegalArgumentException to the caller. The scalars are assigned first, so they stay updated
     * when a later collection throws.
     */
    fun parseJson(data: JsonObject) {
        eligibleDayNum = data["eligibleDayNum"]?.jsonPrimitive?.intOrNull ?: 2
        cpmCeilRefreshPercentage =
            data["cpmCeilRefreshPercentage"]?.jsonPrimitive?.intOrNull ?: 10
        minCPMCeil = data["minCPMCeil"]?.jsonPrimitive?.doubleOrNull ?: 1.0
        maxCPMFloor = data["maxCPMFloor"]?.jsonPrimitive?.doubleOrNull ?: 0.0

        impressionBuckets = data["impressionBuckets"]?.jsonArray?.map {
            // contentOrNull is null only for a JSON null, and that case throws.
            it.jsonPrimitive.contentOrNull
                ?: throw IllegalArgumentException("Null value found for type: ${String::class.simpleName}")
        }?.toMutableList() ?: ArrayList()

        minBannerImpsFromEligibleDay = data["minBannerImpsFromEligibleDay"]?.jsonObject?.mapValues {
            // A value that is not an integer primitive yields null from intOrNull and throws.
            it.value.jsonPrimitive.intOrNull
                ?: throw IllegalArgumentException("Null value found for type: ${Int::class.simpleName}")
        }?.mapKeys { it.key }?.toMutableMap() ?: HashMap()

        lastNumBannerImpsForCPMCalculation = data["lastNumBannerImpsForCPMCalculation"]?.jsonObject?.mapValues {
            it.value.jsonPrimitive.intOrNull
                ?: throw IllegalArgumentException("Null value found for type: ${Int::class.simpleName}")
        }?.mapKeys { it.key }?.toMutableMap() ?: HashMap()

        // Unlike loadRuntime, this keeps every number in each inner array, e.g.
        // {"x":{"p":[1.2,0.8,0.5]}} gives a three-element list.
        bannerCPMMultipliers = data["bannerCPMMultipliers"]?.jsonObject?.mapValues { (key, value) ->
            (value as? JsonObject)?.mapValues { (innerKey, innerValue) ->
                (innerValue as? JsonArray)?.map {
                    it.jsonPrimitive.doubleOrNull
                        ?: throw IllegalArgumentException("Null value found for type: ${Double::class.simpleName}")
                }?.toMutableList()
                    ?: throw IllegalArgumentException("Expected JsonArray for key: $innerKey")
            }?.mapKeys { it.key }?.toMutableMap()
                ?: throw IllegalArgumentException("Expected JsonObject for key: $key")
        }?.mapKeys { it.key }?.toMutableMap() ?: HashMap()

        // Same nested object-of-objects-of-arrays shape as bannerCPMMultipliers.
        priceFloorCPMMultipliers = data["priceFloorCPMMultipliers"]?.jsonObject?.mapValues { (key, value) ->
            (value as? JsonObject)?.mapValues { (innerKey, innerValue) ->
                (innerValue as? JsonArray)?.map {
                    it.jsonPrimitive.doubleOrNull
                        ?: throw IllegalArgumentException("Null value found for type: ${Double::class.simpleName}")
                }?.toMutableList()
                    ?: throw IllegalArgumentException("Expected JsonArray for key: $innerKey")
            }?.mapKeys { it.key }?.toMutableMap()
                ?: throw IllegalArgumentException("Expected JsonObject for key: $key")
        }?.mapKeys { it.key }?.toMutableMap() ?: HashMap()
    }

    /**
     * The collections are written first and the four scalars last; if an encoding step throws, the
     * error is logged and the object holds only the keys added before it. runtimeId is not
     * written.
     */
    fun toJson(): JsonObject {
        return buildJsonObject {
            try {
                put(
                    "impressionBuckets", Json.Default.encodeToJsonElement(
                        ListSerializer(
                            String.serializer()
                        ), impressionBuckets
                    )
                )
                put(
                    "minBannerImpsFromEligibleDay",
                    Json.Default.encodeToJsonElement(
                        MapSerializer(
                            String.serializer(), Int.serializer()
                        ), minBannerImpsFromEligibleDay
                    )
                )
                put(
                    "lastNumBannerImpsForCPMCalculation", Json.Default.encodeToJsonElement(
                        MapSerializer(
                            String.serializer(), Int.serializer()
                        ), lastNumBannerImpsForCPMCalculation
                    )
                )
                // Nested maps are encoded with an explicit serializer for each level, matching the
                // shape parseJson reads back.
                put(
                    "bannerCPMMultipliers", Json.Default.encodeToJsonElement(
                        MapSerializer(
                            String.serializer(), MapSerializer(
                                String.serializer(), ListSerializer(
                                    Double.serializer()
                                )
                            )
                        ), bannerCPMMultipliers
                    )
                )
                put(
                    "priceFloorCPMMultipliers", Json.Default.encodeToJsonElement(
                        MapSerializer(
                            String.serializer(), MapSerializer(
                                String.serializer(), ListSerializer(
                                    Double.serializer()
                                )
                            )
                        ), priceFloorCPMMultipliers
                    )
                )
                // These keys match the ones parseJson reads for the scalar settings.
                put("eligibleDayNum", eligibleDayNum)
                put("cpmCeilRefreshPercentage", cpmCeilRefreshPercentage)
                put("minCPMCeil", minCPMCeil)
                put("maxCPMFloor", maxCPMFloor)
            } catch (e: Exception) {
                Logger.e(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: Error while parsing data to json pcb runtimes"
                )
            }
        }
    }


    /**
     * Joins the settings with ":" using the collections' own toString forms such as "[a, b]" and
     * "{k=v}", so the result is not in the delimited format loadRuntime parses; cohort ids and
     * runtimeId are omitted.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(eligibleDayNum).append(":")
            .append(impressionBuckets).append(":")
            .append(minBannerImpsFromEligibleDay).append(":")
            .append(lastNumBannerImpsForCPMCalculation)
            .append(":").append(bannerCPMMultipliers)
            .append(":").append(priceFloorCPMMultipliers)
            .append(":").append(cpmCeilRefreshPercentage)
            .append(":").append(minCPMCeil)
            .append(":").append(maxCPMFloor)

        return sb.toString()
    }
}
