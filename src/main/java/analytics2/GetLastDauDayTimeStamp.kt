/*
 * Wraps a single nullable Long result in a field named MAX.
 */
package analytics2

data class GetLastDauDayTimeStamp(
   val MAX: Long?
)
