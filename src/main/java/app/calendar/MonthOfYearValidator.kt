package app.calendar

class MonthOfYearValidator(val parser: CalendarEventParser) : (Short) -> String? {
        override fun invoke(month: Short): String? {
            // Passes 1..12 and any negative value; zero or above 12 returns null.
            return if (month != 0x0000.toShort() && month <= 12) {
                month.toString()
            } else {
                kotlin.text.a_2.w("invalid month of the year: ${month.toInt()}")
                null
            }
        }
    }
