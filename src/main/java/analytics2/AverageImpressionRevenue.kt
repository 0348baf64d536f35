/*
 * Holds an optional average revenue value, printed under a GetNImpressionRevenueAverage label.
 */
package analytics2

data class AverageImpressionRevenue(val average_revenue: Double?) {
    override fun toString(): String {
        return "GetNImpressionRevenueAverage(average_revenue=$average_revenue)"
    }
}
