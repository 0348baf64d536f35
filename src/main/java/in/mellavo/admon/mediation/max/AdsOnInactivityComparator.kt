package `in`.mellavo.admon.mediation.max

// Orders placement names by their multiplier-weighted CPM, highest first.
class AdsOnInactivityComparator(
    private val controller: MaxController,
    private val viMultiplier: Double,
    private val aoMultiplier: Double,
    private val rvMultiplier: Double
) : Comparator<String> {

    override fun compare(first: String, second: String): Int {
        val adUnit1 = controller.getAdUnitForName(second)
        // Unknown names weigh 0.0 and sort last. The RV_BACKFILL name check takes precedence over
        // the ad type checks.
        val cpm1 = when {
            adUnit1 == null -> 0.0
            adUnit1.name == "RV_BACKFILL" -> adUnit1.cpm * viMultiplier
            adUnit1.mediationAdType == 4 -> adUnit1.cpm * aoMultiplier
            adUnit1.mediationAdType == 3 -> adUnit1.cpm * rvMultiplier
            else -> adUnit1.cpm
        }

        val adUnit2 = controller.getAdUnitForName(first)
        val cpm2 = when {
            adUnit2 == null -> 0.0
            adUnit2.name == "RV_BACKFILL" -> adUnit2.cpm * viMultiplier
            adUnit2.mediationAdType == 4 -> adUnit2.cpm * aoMultiplier
            adUnit2.mediationAdType == 3 -> adUnit2.cpm * rvMultiplier
            else -> adUnit2.cpm
        }

        // Compares the second name against the first, so a higher weighted CPM sorts earlier; e.g.
        // 2.0 comes before 1.5.
        return cpm1.compareTo(cpm2)
    }
}
