/*
 * Immutable recurrence rule made of a frequency string, a short interval, an expiry string and
 * five short arrays selecting days, weeks and months. CalendarRepeatRuleParser passes empty
 * arrays, never null, for absent lists. The arrays are stored as given, so their contents stay
 * mutable.
 */
package ad.forms;

public final class RepeatRule {

    public final short[] daysInMonth;

    public final short[] daysInWeek;

    public final short[] daysInYear;

    public final String expires;

    public final String frequency;
    public final short interval;

    public final short[] monthsInYear;

    public final short[] weeksInMonth;

    public RepeatRule(String frequency, short interval, String expires, short[] daysInWeek, short[] daysInMonth, short[] daysInYear, short[] weeksInMonth, short[] monthsInYear) {
        this.frequency = frequency;
        this.interval = interval;
        this.expires = expires;
        this.daysInWeek = daysInWeek;
        this.daysInMonth = daysInMonth;
        this.daysInYear = daysInYear;
        this.weeksInMonth = weeksInMonth;
        this.monthsInYear = monthsInYear;
    }
}
