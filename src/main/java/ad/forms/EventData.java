/*
 * Immutable record of one calendar event. The start and end times are kept as unparsed strings,
 * and the recurrence is held as a RepeatRule of the kind CalendarRepeatRuleParser builds.
 */
package ad.forms;

public final class EventData {

    public final String description;

    public final String endTime;

    public final String eventId;

    public final String location;

    public final RepeatRule repeatRule;

    public final String startTime;

    public final String title;

    public EventData(String eventId, String title, String description, String location, String startTime, String endTime, RepeatRule repeatRule) {
        this.eventId = eventId;
        this.title = title;
        this.description = description;
        this.location = location;
        this.startTime = startTime;
        this.endTime = endTime;
        this.repeatRule = repeatRule;
    }
}
