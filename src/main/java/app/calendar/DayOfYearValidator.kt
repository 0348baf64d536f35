/*
 * Validates a BYYEARDAY entry: 1 to 366 and -365 to -1 return their text, while 0 and other values
 * go to ThrowHelpers.illegalArgument.
 */
package app.calendar

class DayOfYearValidator(val parser: CalendarEventParser) : (Short) -> String? {
        override fun invoke(day: Short): String? {
            return if (day != 0x0000.toShort() && day > -366 && day <= 366) {
                day.toString()
            } else {
                kotlin.text.ThrowHelpers.illegalArgument("invalid day of the year: ${day.toInt()}")
                null
            }
        }
    }
