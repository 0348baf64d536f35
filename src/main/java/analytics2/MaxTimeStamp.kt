/*
 * Wraps an optional MAX timestamp, printed under a GetMaxTimeStamp label.
 */
package analytics2

data class MaxTimeStamp(val MAX: Long?) {
    override fun toString(): String {
        return "GetMaxTimeStamp(MAX=$MAX)"
    }
}
