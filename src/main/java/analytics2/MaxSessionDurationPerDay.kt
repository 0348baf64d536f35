/*
 * Wraps an optional maximum duration, printed under a GetMaxSessionDurationPerDay label.
 */
package analytics2

data class MaxSessionDurationPerDay(val maxDuration: Long?) {
    override fun toString(): String {
        return "GetMaxSessionDurationPerDay(maxDuration=$maxDuration)"
    }
}
