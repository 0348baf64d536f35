/*
 * Keeps a table of ad unit placements keyed by labels such as AMIT1 and answers lookups against
 * it. loadAdUnitData fills the table from AbJsonDownloader using the app build number. When that
 * gives null or an empty map, it reports through ConfigHealth and falls back to built-in tables
 * chosen by platform and then by cached game id. The table and the downloader sit in the companion
 * object, so every AbInfra instance shares one map. Before loadAdUnitData runs the map is empty:
 * the name list is empty, default lookups return "" and placement lookups return null. Four
 * experiment variants are read lazily alongside, once per instance.
 */
package `in`.mellavo.admon.multiMediation.abInfra

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.health.ConfigHealth
import `in`.mellavo.admon.util.MediationUtil

/**
 * The class holds no state of its own beyond the four lazy variants. A second instance made with
 * AbInfra() still reads the companion map, so its lookups match those of the shared instance,
 * while its variants are fetched again on first access.
 */
class AbInfra {

    /**
     * The property calls getExperimentVariant only on its first read. Lazy in its default
     * synchronized mode runs the initializer at most once per instance, even if several threads
     * read at the same time. The value is then kept, so a variant that changes later inside
     * AdmonMediation is not seen through this property; the same holds for the three properties
     * below.
     */
    val bannerVariant by lazy { AdmonMediation.getExperimentVariant("admon_multi_mediation_banner_psg") }
    /**
     * Each property passes its own key string to getExperimentVariant unchanged, so the four
     * variants are fetched and cached independently and reading one never triggers the others.
     */
    val interstitialVariant by lazy { AdmonMediation.getExperimentVariant("admon_multi_mediation_inter_psg") }
    /**
     * If getExperimentVariant throws inside an initializer, the exception reaches the reader and
     * lazy caches nothing, so the next read of that property runs the initializer again.
     */
    val rewardedVariant by lazy { AdmonMediation.getExperimentVariant("admon_multi_mediation_w2e_psg") }
    val appOpenVariant by lazy { AdmonMediation.getExperimentVariant("admon_multi_mediation_app_open_psg") }

    // Built-in placements per platform and game id, used when no downloaded config is available
    private fun loadDefaultAdUnits() {
        // The outer when tests isAndroid before isIOS, so if both were true only the Android
        // tables would be used. If neither holds, or the cached game id matches no branch, nothing
        // is written and the map keeps what it held, which on a first load is an empty map. Every
        // write uses the map's set operator, so a label already present is overwritten and labels
        // not in the chosen table are left untouched.
        when {
            // Each branch condition calls getCachedGameId() again, and Kotlin tests the conditions
            // top to bottom until one is true. No id repeats within this when, so the branch order
            // never changes which table is chosen. Android tables exist for game ids 8, 9, 11, 14,
            // 15, 26, 24, 42, 22 and 43; for example, id 24 fails the first six tests and matches
            // the seventh.
            MediationUtil.isAndroid() -> when {
                // Game 8 writes eight labels: AMBN0, AMBN1, AMIT0, AMIT1, AMIT2, MXIT0, MXRV0 and
                // AMRV0. Seven of them carry a non-empty Double-keyed map, and MXRV0 is the only
                // one with an empty map. Labels such as AMBN2 or MXBN0 are absent, so for them
                // getPlacementsInfoForAdUnit returns null and getDefaultAdUnitIdForAdUnit returns
                // "".
                AdmonMediation.getCachedGameId() == 8 -> {
                    // The map has three Double keys, 0.02, 0.04 and 0.06, that all hold the same
                    // string. It therefore has size 3 but only one distinct value, and reading it
                    // at any of those keys gives the same result. The first constructor argument
                    // is a different string from those values.
                    adUnitPlacements["AMBN0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000001",
                        mutableMapOf(
                            0.02 to "ca-app-pub-0000000000000000/0000000002",
                            0.04 to "ca-app-pub-0000000000000000/0000000002",
                            0.06 to "ca-app-pub-0000000000000000/0000000002"
                        ))

                    // AMBN1 mirrors AMBN0. Its first argument is the string AMBN0 stores under
                    // every key, and its only map value, under 0.02, is AMBN0's first argument.
                    // Keeping the two paired means editing both entries together.
                    adUnitPlacements["AMBN1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000002",
                        mutableMapOf(
                            0.02 to "ca-app-pub-0000000000000000/0000000001",
                        ))


                    // AMIT0's first argument is the same string that AMIT2 and the MXIT0 map
                    // values use below. Its map has two entries, at 0.03 and 0.05, each with its
                    // own string.
                    adUnitPlacements["AMIT0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000003",
                        mutableMapOf(
                            0.03 to "ca-app-pub-0000000000000000/0000000004",
                            0.05 to "ca-app-pub-0000000000000000/0000000005"
                        ))

                    // AMIT1 and AMRV0 below are built from identical arguments: the same first
                    // string and the same two entries at 0.07 and 0.08. They are still two
                    // separate AdUnitPlacementData objects with two separate maps, because each
                    // constructor call and each mutableMapOf call makes a new one. Mutating the
                    // map of one therefore leaves the other unchanged.
                    adUnitPlacements["AMIT1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000006",
                        mutableMapOf(
                            0.07 to "ca-app-pub-0000000000000000/0000000007",
                            0.08 to "ca-app-pub-0000000000000000/0000000008"
                        ))

                    // Here the first argument and all three map values, at 0.02, 0.04 and 0.06,
                    // are one and the same string, which AMIT0 also uses as its first argument.
                    adUnitPlacements["AMIT2"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000003" ,
                        mutableMapOf(
                            0.02 to "ca-app-pub-0000000000000000/0000000003",
                            0.04 to "ca-app-pub-0000000000000000/0000000003",
                            0.06 to "ca-app-pub-0000000000000000/0000000003"
                        ))

                    // MXIT0 takes a digit-only first argument, while its three map values are the
                    // string shared with AMIT0 and AMIT2. The map values of one label can thus be
                    // strings that serve as another label's first argument.
                    adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                        "0000000000000001",
                        mutableMapOf(
                            0.02 to "ca-app-pub-0000000000000000/0000000003",
                            0.04 to "ca-app-pub-0000000000000000/0000000003",
                            0.06 to "ca-app-pub-0000000000000000/0000000003"
                        )
                    )


                    // mutableMapOf() with no entries gets its key and value types from the
                    // constructor parameter, so it yields an empty map of the same type as the
                    // filled ones above.
                    adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                        "0000000000000002",
                        mutableMapOf()
                    )

                    // The arguments match AMIT1's, so for game 8 the two labels resolve to equal
                    // first strings and equal maps while remaining distinct objects.
                    adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000006",
                        mutableMapOf(
                            0.07 to "ca-app-pub-0000000000000000/0000000007",
                            0.08 to "ca-app-pub-0000000000000000/0000000008"
                        ))

                }
                // Game 9 writes 20 labels: AMBN0 to AMBN3, AMIT0 to AMIT3, AMRV0 to AMRV3, MXBN0
                // to MXBN2, MXIT0 to MXIT2 and MXRV0 to MXRV1. Every entry has an empty map, so
                // only the first argument carries data. MXBN3, MXIT3 and MXRV2 are absent for this
                // game.
                AdmonMediation.getCachedGameId() == 9 -> {

                    // A mutableMapOf( ) call split over two lines with nothing between the
                    // parentheses is the same as mutableMapOf(): a fresh empty map for this one
                    // entry. The same form recurs in the later tables.
                    adUnitPlacements["AMBN0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000009",
                        mutableMapOf(
                        ))

                    // AMBN1 has an empty map here, unlike game 8's AMBN1, whose map has an entry
                    // at 0.02. The same label can carry a map in one table and none in another, so
                    // callers reading the map must handle an empty one.
                    adUnitPlacements["AMBN1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000010",
                        mutableMapOf(
                        ))


                    // AMBN2 and AMBN3 have no counterpart in game 8's table. Lookups for them
                    // succeed only when a table like this one, or a downloaded map, supplies them.
                    adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000011",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000012",
                        mutableMapOf()
                    )

                    // Like every entry in game 9, AMIT0 offers only its first argument. A caller
                    // reading its map gets an empty map rather than null.
                    adUnitPlacements["AMIT0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000013",
                        mutableMapOf(
                        ) )

                    adUnitPlacements["AMIT1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000014",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000015",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000016",
                        mutableMapOf()
                    )


                    // Game 9 lists four AMRV labels, where game 8 lists only AMRV0.
                    adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000017",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000018",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000019",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000020",
                        mutableMapOf()
                    )

                    // The MX labels for game 9 stop at index 2 for MXBN and MXIT and at index 1
                    // for MXRV. The map keeps insertion order, so on a first load
                    // getAllAdUnitNames lists them after all the AM labels.
                    adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                        "0000000000000003",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                        "0000000000000004",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                        "0000000000000005",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                        "0000000000000006",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                        "0000000000000007",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                        "0000000000000008",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                        "0000000000000009",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                        "0000000000000010",
                        mutableMapOf()
                    )

                }
                // Game 11 on Android writes 28 labels, all with empty maps: AMBN0 to AMBN3, AMIT0,
                // AMIT0PRE, AMIT1 to AMIT3, AMRV0 to AMRV3, MXBN0 to MXBN3, MXIT0 to MXIT6 and
                // MXRV0 to MXRV3. The same id on iOS takes a different table further down.
                AdmonMediation.getCachedGameId() == 11 -> {

                    adUnitPlacements["AMBN0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000021",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMBN1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000022",
                        mutableMapOf(
                        ))


                    adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000023",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000024",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000025",
                        mutableMapOf(
                        ) )

                    // AMIT0PRE uses the same first argument as AMIT0 but is a separate entry.
                    // getPlacementsInfoForAdUnit strips only from "_FL", so "AMIT0PRE_FL_2"
                    // resolves to "AMIT0PRE" and returns this entry, not AMIT0's.
                    adUnitPlacements["AMIT0PRE"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000025",
                        mutableMapOf(
                        ) )

                    adUnitPlacements["AMIT1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000026",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000027",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000028",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000029",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000030",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000031",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000032",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                        "0000000000000011",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                        "0000000000000012",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                        "0000000000000013",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXBN3"] = AdUnitPlacementData(
                        "0000000000000014",
                        mutableMapOf()
                    )


                    // MXIT0 through MXIT6 give seven MXIT labels here, more than the MXBN or MXRV
                    // groups in this table, which have four each.
                    adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                        "0000000000000015",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                        "0000000000000016",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                        "0000000000000017",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT3"] = AdUnitPlacementData(
                        "0000000000000018",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT4"] = AdUnitPlacementData(
                        "0000000000000019",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT5"] = AdUnitPlacementData(
                        "0000000000000020",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT6"] = AdUnitPlacementData(
                        "0000000000000021",
                        mutableMapOf()
                    )

                    // MXRV0 to MXRV3 close the game 11 Android table, so on a first load they are
                    // the last four names returned by getAllAdUnitNames.
                    adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                        "0000000000000022",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                        "0000000000000023",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV2"] = AdUnitPlacementData(
                        "0000000000000024",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV3"] = AdUnitPlacementData(
                        "0000000000000025",
                        mutableMapOf()
                    )


                }

                // Game 14 writes 17 labels. AMIT0 to AMIT2 and AMRV0 to AMRV1 each carry a
                // four-entry map at 0.1, 0.3, 0.5 and 0.7. The four AMBN labels and all MX labels
                // have empty maps, and AMIT3, AMRV2, AMRV3, MXBN3, MXIT3 and MXRV2 are absent.
                AdmonMediation.getCachedGameId() == 14 -> {

                    adUnitPlacements["AMBN0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000033",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMBN1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000034",
                        mutableMapOf(
                        ))


                    adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000035",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000036",
                        mutableMapOf()
                    )

                    // The Double keys are literals, and a map lookup matches a Double key only on
                    // an equal value. For instance, 0.3 - 0.2 evaluates to 0.09999999999999998,
                    // not 0.1, so a computed key would miss this entry. The trailing comma after
                    // the last pair is allowed in Kotlin and changes nothing.
                    adUnitPlacements["AMIT0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000037",
                        mutableMapOf(
                            0.1 to "ca-app-pub-0000000000000000/0000000038",
                            0.3 to "ca-app-pub-0000000000000000/0000000039",
                            0.5 to "ca-app-pub-0000000000000000/0000000040",
                            0.7 to "ca-app-pub-0000000000000000/0000000041",
                        ) )

                    // AMIT1 uses the same four keys as AMIT0, each holding a different string, so
                    // the key sets of AMIT0, AMIT1 and AMIT2 line up in this table.
                    adUnitPlacements["AMIT1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000042",
                        mutableMapOf(
                            0.1 to "ca-app-pub-0000000000000000/0000000043",
                            0.3 to "ca-app-pub-0000000000000000/0000000044",
                            0.5 to "ca-app-pub-0000000000000000/0000000045",
                            0.7 to "ca-app-pub-0000000000000000/0000000046",
                        ))

                    adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000047",
                        mutableMapOf(
                            0.1 to "ca-app-pub-0000000000000000/0000000048",
                            0.3 to "ca-app-pub-0000000000000000/0000000049",
                            0.5 to "ca-app-pub-0000000000000000/0000000050",
                            0.7 to "ca-app-pub-0000000000000000/0000000051",
                        )
                    )


                    // AMRV0's four strings, at 0.1 through 0.7, are all distinct from those of the
                    // AMIT labels above.
                    adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000052",
                        mutableMapOf(
                            0.1 to "ca-app-pub-0000000000000000/0000000053",
                            0.3 to "ca-app-pub-0000000000000000/0000000054",
                            0.5 to "ca-app-pub-0000000000000000/0000000055",
                            0.7 to "ca-app-pub-0000000000000000/0000000056",
                        )
                    )

                    // AMRV1 shares two of AMRV0's strings, the ones at 0.1 and 0.5. Its values at
                    // 0.3 and 0.7, and its first argument, are its own. Because the maps are
                    // separate objects, editing AMRV0's map does not alter AMRV1's.
                    adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000057",
                        mutableMapOf(
                            0.1 to "ca-app-pub-0000000000000000/0000000053",
                            0.3 to "ca-app-pub-0000000000000000/0000000058",
                            0.5 to "ca-app-pub-0000000000000000/0000000055",
                            0.7 to "ca-app-pub-0000000000000000/0000000059",
                        )
                    )


                    // The MX labels for game 14 are three MXBN, three MXIT and two MXRV, all with
                    // empty maps.
                    adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                        "0000000000000026",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                        "0000000000000027",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                        "0000000000000028",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                        "0000000000000029",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                        "0000000000000030",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                        "0000000000000031",
                        mutableMapOf()
                    )



                    adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                        "0000000000000032",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                        "0000000000000033",
                        mutableMapOf()
                    )

                }
                // Game 15 writes 24 labels, four in each of the AMBN, AMIT, AMRV, MXBN, MXIT and
                // MXRV groups, numbered 0 to 3, all with empty maps.
                AdmonMediation.getCachedGameId() == 15 -> {

                    adUnitPlacements["AMBN0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000060",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMBN1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000061",
                        mutableMapOf(
                        ))


                    adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000062",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000063",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000064",
                        mutableMapOf(
                        ) )

                    adUnitPlacements["AMIT1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000065",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000066",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000067",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000068",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000069",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000070",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000071",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                        "0000000000000034",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                        "0000000000000035",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                        "0000000000000036",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN3"] = AdUnitPlacementData(
                        "0000000000000037",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                        "0000000000000038",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                        "0000000000000039",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                        "0000000000000040",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT3"] = AdUnitPlacementData(
                        "0000000000000041",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                        "0000000000000042",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                        "0000000000000043",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV2"] = AdUnitPlacementData(
                        "0000000000000044",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV3"] = AdUnitPlacementData(
                        "0000000000000045",
                        mutableMapOf()
                    )

                }


                // Game 26 uses exactly the same 24 labels as game 15, in the same order, with its
                // own first arguments; only the strings differ between the two tables.
                AdmonMediation.getCachedGameId() == 26 -> {

                    adUnitPlacements["AMBN0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000072",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMBN1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000073",
                        mutableMapOf(
                        ))


                    adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000074",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000075",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000076",
                        mutableMapOf(
                        ) )

                    adUnitPlacements["AMIT1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000077",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000078",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000079",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000080",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000081",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000082",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000083",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                        "0000000000000046",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                        "0000000000000047",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                        "0000000000000048",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN3"] = AdUnitPlacementData(
                        "0000000000000049",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                        "0000000000000050",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                        "0000000000000051",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                        "0000000000000052",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT3"] = AdUnitPlacementData(
                        "0000000000000053",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                        "0000000000000054",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                        "0000000000000055",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV2"] = AdUnitPlacementData(
                        "0000000000000056",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV3"] = AdUnitPlacementData(
                        "0000000000000057",
                        mutableMapOf()
                    )

                }

                // Game 24 writes 19 labels: four each of AMBN, AMIT and AMRV, then MXBN0 to MXBN2,
                // MXIT0 to MXIT1 and MXRV0 to MXRV1, all with empty maps.
                AdmonMediation.getCachedGameId() == 24 -> {

                    adUnitPlacements["AMBN0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000084",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMBN1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000085",
                        mutableMapOf(
                        ))


                    adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000086",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000087",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000088",
                        mutableMapOf(
                        ) )

                    adUnitPlacements["AMIT1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000089",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000090",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000091",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000092",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000093",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000094",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000095",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                        "0000000000000058",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                        "0000000000000059",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                        "0000000000000060",
                        mutableMapOf()
                    )



                    // Game 24 has only MXIT0 and MXIT1, so MXIT2 through MXIT6 are absent for this
                    // id.
                    adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                        "0000000000000061",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                        "0000000000000062",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                        "0000000000000063",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                        "0000000000000064",
                        mutableMapOf()
                    )


                }

                // Game 42 on Android writes the same 28 labels as game 11 on Android, in the same
                // order. This includes AMIT0PRE, which has the same first argument as AMIT0.
                AdmonMediation.getCachedGameId() == 42 -> {

                    adUnitPlacements["AMBN0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000096",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMBN1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000097",
                        mutableMapOf(
                        ))


                    adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000098",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000099",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000100",
                        mutableMapOf(
                        ) )

                    // AMIT0PRE again copies AMIT0's first argument. As elsewhere it is a separate
                    // object, so either entry can be edited without touching the other.
                    adUnitPlacements["AMIT0PRE"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000100",
                        mutableMapOf(
                        ) )

                    adUnitPlacements["AMIT1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000101",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000102",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000103",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000104",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000105",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000106",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000107",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                        "0000000000000065",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                        "0000000000000066",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                        "0000000000000067",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXBN3"] = AdUnitPlacementData(
                        "0000000000000068",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                        "0000000000000069",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                        "0000000000000070",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                        "0000000000000071",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT3"] = AdUnitPlacementData(
                        "0000000000000072",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT4"] = AdUnitPlacementData(
                        "0000000000000073",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT5"] = AdUnitPlacementData(
                        "0000000000000074",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT6"] = AdUnitPlacementData(
                        "0000000000000075",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                        "0000000000000076",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                        "0000000000000077",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV2"] = AdUnitPlacementData(
                        "0000000000000078",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV3"] = AdUnitPlacementData(
                        "0000000000000079",
                        mutableMapOf()
                    )

                }

                // Game 22 writes the same 28 labels as game 11 on Android but in another order:
                // MXBN labels first, then AMBN, MXIT, AMIT with AMIT0PRE, MXRV and AMRV. The map
                // keeps insertion order, so on a first load getAllAdUnitNames for this table
                // starts with MXBN0, MXBN1, MXBN2, MXBN3, AMBN0.
                AdmonMediation.getCachedGameId() == 22 -> {

                    adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                        "0000000000000080",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                        "0000000000000081",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                        "0000000000000082",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXBN3"] = AdUnitPlacementData(
                        "0000000000000083",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMBN0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000108",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMBN1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000109",
                        mutableMapOf(
                        ))


                    adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000110",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000111",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                        "0000000000000084",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                        "0000000000000085",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                        "0000000000000086",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT3"] = AdUnitPlacementData(
                        "0000000000000087",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT4"] = AdUnitPlacementData(
                        "0000000000000088",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT5"] = AdUnitPlacementData(
                        "0000000000000089",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT6"] = AdUnitPlacementData(
                        "0000000000000090",
                        mutableMapOf()
                    )


                    // AMIT0 and AMIT0PRE share a first argument here too. They come after the MXIT
                    // group, unlike games 11 and 42, where the AMIT labels come before the MX
                    // labels.
                    adUnitPlacements["AMIT0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000112",
                        mutableMapOf(
                        ) )

                    adUnitPlacements["AMIT0PRE"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000112",
                        mutableMapOf(
                        ) )


                    adUnitPlacements["AMIT1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000113",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000114",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000115",
                        mutableMapOf()
                    )

                    // In this table the MXRV group comes before the AMRV group. This reverses the
                    // AM-then-MX order used by games 9, 11, 14, 15, 26, 24 and 42.
                    adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                        "0000000000000091",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                        "0000000000000092",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXRV2"] = AdUnitPlacementData(
                        "0000000000000093",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV3"] = AdUnitPlacementData(
                        "0000000000000094",
                        mutableMapOf()
                    )


                    // The AMRV labels close this table, so on a first load they are the last four
                    // names returned by getAllAdUnitNames.
                    adUnitPlacements["AMRV0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000116",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMRV1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000117",
                        mutableMapOf(
                        ))


                    adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000118",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000119",
                        mutableMapOf()
                    )


                }

                // Game 43 follows game 22's layout: the same 28 labels in the same order, with its
                // own strings.
                AdmonMediation.getCachedGameId() == 43 -> {

                    adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                        "0000000000000095",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                        "0000000000000096",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                        "0000000000000097",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXBN3"] = AdUnitPlacementData(
                        "0000000000000098",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMBN0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000120",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMBN1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000121",
                        mutableMapOf(
                        ))


                    adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000122",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000123",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                        "0000000000000099",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                        "0000000000000100",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                        "0000000000000101",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT3"] = AdUnitPlacementData(
                        "0000000000000102",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT4"] = AdUnitPlacementData(
                        "0000000000000103",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT5"] = AdUnitPlacementData(
                        "0000000000000104",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT6"] = AdUnitPlacementData(
                        "0000000000000105",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMIT0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000124",
                        mutableMapOf(
                        ) )

                    adUnitPlacements["AMIT0PRE"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000124",
                        mutableMapOf(
                        ) )


                    adUnitPlacements["AMIT1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000125",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000126",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000127",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                        "0000000000000106",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                        "0000000000000107",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXRV2"] = AdUnitPlacementData(
                        "0000000000000108",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV3"] = AdUnitPlacementData(
                        "0000000000000109",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMRV0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000128",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMRV1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000129",
                        mutableMapOf(
                        ))


                    adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000130",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000131",
                        mutableMapOf()
                    )

                }
            }

            // The iOS tables are reached only when isAndroid() is false and isIOS() is true. They
            // cover game ids 11 and 42 only, so any other id on iOS leaves the map untouched. For
            // ids 11 and 42, the iOS labels point at different strings from the Android tables for
            // the same id.
            MediationUtil.isIOS() -> when {
                // iOS game 11 writes 25 labels. Of the AMBN group only AMBN0 is present, so AMBN1
                // to AMBN3 give null and "" here, even though Android game 11 has them. The rest
                // matches Android game 11's label set: AMIT0, AMIT0PRE, AMIT1 to AMIT3, AMRV0 to
                // AMRV3, MXBN0 to MXBN3, MXIT0 to MXIT6 and MXRV0 to MXRV3.
                AdmonMediation.getCachedGameId() == 11 -> {

                    adUnitPlacements["AMBN0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000132",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMIT0"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000133",
                        mutableMapOf(
                        ) )

                    adUnitPlacements["AMIT0PRE"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000133",
                        mutableMapOf(
                        ) )

                    adUnitPlacements["AMIT1"] =  AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000134",
                        mutableMapOf(
                        ))

                    adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000135",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000136",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000137",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000138",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000139",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000140",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                        "0000000000000110",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                        "0000000000000111",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                        "0000000000000112",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN3"] = AdUnitPlacementData(
                        "0000000000000113",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                        "0000000000000114",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                        "0000000000000115",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                        "0000000000000116",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT3"] = AdUnitPlacementData(
                        "0000000000000117",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT4"] = AdUnitPlacementData(
                        "0000000000000118",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT5"] = AdUnitPlacementData(
                        "0000000000000119",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT6"] = AdUnitPlacementData(
                        "0000000000000120",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                        "0000000000000121",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                        "0000000000000122",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV2"] = AdUnitPlacementData(
                        "0000000000000123",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV3"] = AdUnitPlacementData(
                        "0000000000000124",
                        mutableMapOf()
                    )

                }

                // iOS game 42 writes 30 labels, the largest built-in table: the 28 labels of
                // Android game 42 plus MXRV4 and MXRV5.
                AdmonMediation.getCachedGameId() == 42 -> {

                    adUnitPlacements["AMBN0"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000141",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMBN1"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000142",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMBN2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000143",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMBN3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000144",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMIT0"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000145",
                        mutableMapOf()
                    )

                    adUnitPlacements["AMIT0PRE"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000145",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMIT1"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000146",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMIT2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000147",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMIT3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000148",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMRV0"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000149",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMRV1"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000150",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMRV2"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000151",
                        mutableMapOf()
                    )


                    adUnitPlacements["AMRV3"] = AdUnitPlacementData(
                        "ca-app-pub-0000000000000000/0000000152",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN0"] = AdUnitPlacementData(
                        "0000000000000125",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN1"] = AdUnitPlacementData(
                        "0000000000000126",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN2"] = AdUnitPlacementData(
                        "0000000000000127",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXBN3"] = AdUnitPlacementData(
                        "0000000000000128",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT0"] = AdUnitPlacementData(
                        "0000000000000129",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT1"] = AdUnitPlacementData(
                        "0000000000000130",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT2"] = AdUnitPlacementData(
                        "0000000000000131",
                        mutableMapOf()
                    )


                    adUnitPlacements["MXIT3"] = AdUnitPlacementData(
                        "0000000000000132",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT4"] = AdUnitPlacementData(
                        "0000000000000133",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT5"] = AdUnitPlacementData(
                        "0000000000000134",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXIT6"] = AdUnitPlacementData(
                        "0000000000000135",
                        mutableMapOf()
                    )

                    // iOS game 42 carries six MXRV labels, two more than any Android table.
                    adUnitPlacements["MXRV0"] = AdUnitPlacementData(
                        "0000000000000136",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV1"] = AdUnitPlacementData(
                        "0000000000000137",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV2"] = AdUnitPlacementData(
                        "0000000000000138",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV3"] = AdUnitPlacementData(
                        "0000000000000139",
                        mutableMapOf()
                    )


                    // MXRV4 and MXRV5 appear in no other built-in table, so they resolve only
                    // under iOS game 42 or from a downloaded map.
                    adUnitPlacements["MXRV4"] = AdUnitPlacementData(
                        "0000000000000140",
                        mutableMapOf()
                    )

                    adUnitPlacements["MXRV5"] = AdUnitPlacementData(
                        "0000000000000141",
                        mutableMapOf()
                    )


                }
            }
        }
    }
    /**
     * Copies the current keys into a new list, so later changes to the map do not alter a list
     * already returned. The order is the map's iteration order. That is insertion order for the
     * built-in tables, and after a download it is the downloaded map's order, which toMutableMap
     * keeps. Before any load the result is an empty list.
     */
    fun getAllAdUnitNames(): List<String> {
       return adUnitPlacements.keys.toList()
    }

    /**
     * Looks the label up exactly, without the "_FL" stripping that getPlacementsInfoForAdUnit
     * applies. It returns the entry's defaultAdUnit, or "" when the label is absent or the
     * safe-call chain yields null. Under game 8 defaults, for example, "AMIT1" yields AMIT1's
     * defaultAdUnit, while "AMIT1_FL_0" yields "".
     */
    fun getDefaultAdUnitIdForAdUnit(adUnitIdentifierLabel:String) : String {
        return adUnitPlacements[adUnitIdentifierLabel]?.defaultAdUnit ?: ""
    }

    /**
     * Reduces a request label to its base label before the lookup, then returns the stored
     * AdUnitPlacementData itself, or null when no entry exists. substringBefore cuts at the first
     * "_FL" and returns the whole string when there is none. So "AMIT0PRE_FL_3" becomes
     * "AMIT0PRE", and "AMIT1" is used unchanged.
     */
    fun getPlacementsInfoForAdUnit(adUnitIdentifierLabel:String) : AdUnitPlacementData? {
        // AMIT1_FL_0
        // AMIT1
        val adUnitLabel = adUnitIdentifierLabel.substringBefore("_FL")
        // The returned object is the one held in the shared map, not a copy. Any change made
        // through it is seen by every later lookup of the same label until a load replaces the
        // map.
        return adUnitPlacements[adUnitLabel]
    }


    /**
     * The function suspends while the downloader fetches, so it must be called from a coroutine.
     * Lookups made before it completes see whatever the map held before.
     */
    suspend fun loadAdUnitData(){
        // The build number comes from AdmonMediation's application data and is converted to a
        // String on the next line, which is the form getAdUnits receives.
        val buildNumber = AdmonMediation.instance.getApplicationData().buildNumber
        val data = abInfraJsonDownloader.getAdUnits(buildNumber.toString())

        // A null result and an empty map both fall through to the defaults, so a result that
        // carries no labels is handled exactly like no result.
        if (data != null && !data.isEmpty()) {
            // toMutableMap builds a new mutable copy, so the downloader's map is neither held nor
            // altered here. The old table is replaced outright rather than merged, so labels found
            // only in the previous table disappear.
            adUnitPlacements = data.toMutableMap()
        } else {
            // The ConfigHealth call comes before the defaults are written. It runs on every
            // fallback, including one where neither the platform nor the game id has a built-in
            // table.
            ConfigHealth.checkDefaultConfigPicked()
            // Writes into the current map without clearing it first. On a first call the map is
            // empty. If an earlier call stored a downloaded table, labels not in the built-in
            // table keep their downloaded entries and shared labels are overwritten; for example,
            // a downloaded AMBN3 survives a fallback to game 8, whose table has no AMBN3.
            loadDefaultAdUnits()
        }
    }

    /**
     * Members of the companion object exist once for the AbInfra class rather than once per
     * instance, which is why the map and the downloader are shared by every instance.
     */
    companion object {
        /**
         * Holds the single shared instance. It stays null until the first call to getInstance or
         * the first read of instance.
         */
        private var abInfra: AbInfra? = null
        /**
         * Without this name, the property's JVM getter would be getInstance(), which clashes with
         * the getInstance() function below. Java callers therefore read the property through
         * instanceOf(), while Kotlin callers write AbInfra.instance.
         */
        @get:JvmName("instanceOf")
        val instance: AbInfra
            get() = getInstance()

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         * The instance property delegates here, so both routes hand out one object.
         */
        fun getInstance(): AbInfra {
            if (abInfra == null) {
                abInfra = AbInfra()
            }
            // The !! relies on the assignment just above having set abInfra whenever it was null.
            return abInfra!!
        }


        /**
         * The shared label table starts empty. loadAdUnitData either replaces it with a downloaded
         * copy or adds built-in entries to it, and every lookup method reads whatever it holds at
         * call time.
         */
        private var adUnitPlacements = mutableMapOf<String, AdUnitPlacementData>()
        /**
         * One downloader is created when the companion is initialized and is reused for every
         * loadAdUnitData call.
         */
        private val abInfraJsonDownloader: AbJsonDownloader = AbJsonDownloader()

    }
}
