/*
 * Turns a BYMONTH entry into its text for the yearly RRULE, sending out-of-range months to
 * ThrowHelpers.illegalArgument before yielding null.
 */
package app.calendar

class MonthOfYearValidator(val parser: CalendarEventParser) : (Short) -> String? {
        override fun invoke(month: Short): String? {
            // Passes 1..12; zero, negative values or above 12 return null.
            return if (month >= 1 && month <= 12) {
                month.toString()
            } else {
                kotlin.text.ThrowHelpers.illegalArgument("invalid month of the year: ${month.toInt()}")
                null
            }
        }
    }
