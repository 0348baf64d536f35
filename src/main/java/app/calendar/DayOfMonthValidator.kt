/*
 * Validates a BYMONTHDAY entry: 1 to 31 and -30 to -1 return their text, while 0 and other values
 * go to ThrowHelpers.illegalArgument.
 */
package app.calendar

class DayOfMonthValidator(val parser: CalendarEventParser) : (Short) -> String? {
        override fun invoke(day: Short): String? {
            return if (day != 0x0000.toShort() && day > -31 && day <= 31) {
                day.toString()
            } else {
                kotlin.text.ThrowHelpers.illegalArgument("invalid day of the month: ${day.toInt()}")
                null
            }
        }
    }
