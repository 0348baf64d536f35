/*
 * Turns a calendar event given as a JSON string into a map of calendar insert extras, then opens
 * the device's calendar insert screen with them. parseEvent first reads the JSON into an EventData
 * wrapped in Success or Failure. It then checks the required fields, converts the start, end and
 * expiry times through parseDate, and builds an RRULE string from the repeat rule using the day
 * and month validator classes. Each rejection in parseEvent goes through fail, which yields null.
 * insertEvent copies the map into an ACTION_INSERT intent and reports the outcome as a Boolean,
 * turning any caught exception into false.
 */
package app.calendar

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

import com.draratix.android.sdk.utility.DraraTixLog
import com.safedk.android.utils.Logger

import ad.forms.CalendarRepeatRuleParser
import ad.forms.EventData

import app.core.JsonUtils2
import app.core.Failure
import app.core.Success

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state of its own; each parseEvent call builds a fresh map, and the validators it
 * creates receive this instance.
 */
class CalendarEventParser {
    companion object {
        /**
         * Timestamp patterns covering dashed and compact dates, times with or without colons,
         * optional seconds and milliseconds, and an X zone, a Z zone or no zone. Within each group
         * the patterns run from the most fields to the fewest.
         */
        val dateFormats = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmX",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyyMMdd'T'HH:mm:ss.SSSX",
            "yyyyMMdd'T'HH:mm:ss.SSSZ",
            "yyyyMMdd'T'HH:mm:ssX",
            "yyyyMMdd'T'HH:mm:ssZ",
            "yyyyMMdd'T'HH:mmX",
            "yyyyMMdd'T'HH:mmZ",
            "yyyyMMdd'T'HH:mm:ss.SSS",
            "yyyyMMdd'T'HH:mm:ss",
            "yyyyMMdd'T'HH:mm",
            "yyyy-MM-dd'T'HHmmss.SSSX",
            "yyyy-MM-dd'T'HHmmss.SSSZ",
            "yyyy-MM-dd'T'HHmmssX",
            "yyyy-MM-dd'T'HHmmssZ",
            "yyyy-MM-dd'T'HHmmX",
            "yyyy-MM-dd'T'HHmmZ",
            "yyyy-MM-dd'T'HHmmss.SSS",
            "yyyy-MM-dd'T'HHmmss",
            "yyyy-MM-dd'T'HHmm",
            "yyyyMMdd'T'HHmmss.SSSX",
            "yyyyMMdd'T'HHmmss.SSSZ",
            "yyyyMMdd'T'HHmmssX",
            "yyyyMMdd'T'HHmmssZ",
            "yyyyMMdd'T'HHmmX",
            "yyyyMMdd'T'HHmmZ",
            "yyyyMMdd'T'HHmmss.SSS",
            "yyyyMMdd'T'HHmmss",
            "yyyyMMdd'T'HHmm"
        )

        // Logs the call through SafeDK before starting the activity.
        @JvmStatic
        fun startContextActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent is logged but never started, so callers may pass one without checking
            // it first.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    /**
     * Hands the message to ThrowHelpers.illegalArgument and then yields null, so each rejection in
     * parseEvent can be written as a single return fail(...).
     */
    private fun fail(message: String): HashMap<String, Any?>? {
        kotlin.text.ThrowHelpers.illegalArgument(message)
        return null
    }

    fun parseEvent(event: String): HashMap<String, Any?>? {
        // The labelled run block produces either Success holding EventData or Failure.
        // return@parse leaves only this block, not parseEvent, so a bad recurrence ends in the
        // same Failure branch as malformed JSON.
        val eventData = run parse@{
            try {
                val calendarEvent = JSONObject(event)
                val eventId = JsonUtils2.getString(calendarEvent, "id")
                val description = JsonUtils2.getString(calendarEvent, "description")
                val location = JsonUtils2.getString(calendarEvent, "location")
                val title = JsonUtils2.getString(calendarEvent, "summary")
                val startTime = JsonUtils2.getString(calendarEvent, "start")
                val endTime = JsonUtils2.getString(calendarEvent, "end")
                val status = JsonUtils2.getString(calendarEvent, "status")
                val transparency = JsonUtils2.getString(calendarEvent, "transparency")
                // Recurrence is optional; when the key is absent, repeatRule stays null and no
                // rrule extra is built.
                val repeatRule = if (calendarEvent.has("recurrence")) {
                    when (val repeatRuleResult =
                        CalendarRepeatRuleParser.parseRepeatRule(JsonUtils2.getString(calendarEvent, "recurrence"))) {
                        is Failure -> return@parse Failure("Exception parsing repeat rule.", 0, null)
                        is Success -> repeatRuleResult.value
                    }
                } else null
                Success(
                    EventData(
                        description = description,
                        location = location,
                        startTime = startTime,
                        endTime = endTime,
                        title = title,
                        repeatRule = repeatRule,
                        transparency = transparency
                    )
                )
            } catch (e: JSONException) {
                Failure("Exception parsing calendar event.", 0, e)
            }
        }

        // Assigned exactly once, in one of the two branches below; every other exit returns
        // straight from parseEvent.
        val result: HashMap<String, Any?>?

        with(eventData) {
            if (this is Failure) {
                DraraTixLog.e("Unable to parse calendar event")
                result = fail("Unable to parse calendar event")
            } else {
                val eventDate = (this as Success).value
                val description = eventDate.description
                val startTime = eventDate.startTime
                val endTime = eventDate.endTime
                // Description and start are required while end is optional; if either required
                // field is missing, the whole event is rejected.
                if (description == null || startTime == null) {
                    return fail("missing description or start fields")
                }
                result = HashMap<String, Any?>()

                result["title"] = description
                // An empty start string counts as missing and is rejected by the final else
                // branch.
                if (startTime.isNotEmpty()) {
                    val start = parseDate(startTime)
                    if (start != null) {
                        // Begin and end are stored as the parsed values' time property, which
                        // insertEvent passes on as numeric extras.
                        result["beginTime"] = start.time
                    } else {
                        return fail("calendar start time is malformed")
                    }

                    // End is parsed only when it is present and non-empty, so an event may carry
                    // just a begin time; an end that cannot be read still fails the event.
                    if (!endTime.isNullOrEmpty()) {
                        val end = parseDate(endTime)
                        if (end != null) {
                            result["endTime"] = end.time
                        } else {
                            return fail("calendar end time is malformed")
                        }
                    }

                    eventDate.location?.let { result["eventLocation"] = it }
                    (eventDate.title)?.let { result["description"] = it }
                    (eventDate.transparency)?.let {
                        // Maps to the calendar availability values: "transparent" gives 1 (free),
                        // and anything else, such as "opaque", gives 0 (busy).
                        result["availability"] = if (it == "transparent") 1 else 0
                    }
                    // Pieces are appended in the order FREQ, INTERVAL, BY-lists, UNTIL, each
                    // ending in a semicolon. For example, monthly with interval 3 and days 1 and
                    // -1 yields FREQ=MONTHLY;INTERVAL=3;BYMONTHDAY=1,-1;.
                    eventDate.repeatRule?.let {
                        val rrule = StringBuilder()
                        val frequency = it.frequency
                        // A null frequency appends nothing and skips expiry, yet the rrule extra
                        // is still stored, as an empty string.
                        if (frequency != null) {
                            when (frequency) {
                                "weekly" -> {
                                    rrule.append("FREQ=WEEKLY;")
                                    // An interval of zero or less is left out, so the calendar
                                    // falls back to the RRULE default interval of one.
                                    if (it.interval > 0) {
                                        rrule.append("INTERVAL=${it.interval};")
                                    }
                                    if (it.daysInWeek.isEmpty()) {
                                        return fail("invalid daysInWeek")
                                    } else {
                                        if (it.daysInWeek.isEmpty()) {
                                            return fail("must have at least 1 day of the week")
                                        }
                                        val daysOfWeek = it.daysInWeek.joinToString(separator = ",", prefix = "BYDAY=", postfix = ";") { day ->
                                            DayOfWeekValidator(this@CalendarEventParser).invoke(day).toString()
                                        }
                                        rrule.append(daysOfWeek)
                                    }
                                }
                                "daily" -> {
                                    rrule.append("FREQ=DAILY;")
                                    if (it.interval > 0) {
                                        rrule.append("INTERVAL=${it.interval};")
                                    }
                                }
                                "monthly" -> {
                                    rrule.append("FREQ=MONTHLY;")
                                    if (it.interval > 0) {
                                        rrule.append("INTERVAL=${it.interval};")
                                    }
                                    if (it.daysInMonth.isEmpty()) {
                                        return fail("invalid daysInMonth")
                                    } else {
                                        if (it.daysInMonth.isEmpty()) {
                                            return fail("must have at least 1 day of the month")
                                        }
                                        val daysOfWeek = it.daysInMonth.joinToString(separator = ",", prefix = "BYMONTHDAY=", postfix = ";") { day ->
                                            DayOfMonthValidator(this@CalendarEventParser).invoke(day).toString()
                                        }
                                        rrule.append(daysOfWeek)
                                    }
                                }
                                "yearly" -> {
                                    rrule.append("FREQ=YEARLY;")
                                    if (it.interval > 0) {
                                        rrule.append("INTERVAL=${it.interval};")
                                    }
                                    // Yearly rules take day and month lists independently; with
                                    // both lists empty, only FREQ and INTERVAL are emitted.
                                    if (!it.daysInYear.isEmpty()) {
                                        if (it.daysInYear.isEmpty()) {
                                            return fail("must have at least 1 day of the year")
                                        }
                                        val daysOfYear = it.daysInYear.joinToString(separator = ",", prefix = "BYYEARDAY=", postfix = ";") { day ->
                                            DayOfYearValidator(this@CalendarEventParser).invoke(day).toString()
                                        }
                                        rrule.append(daysOfYear)
                                    }

                                    if (!it.monthsInYear.isEmpty()) {
                                        if (it.monthsInYear.isEmpty()) {
                                            return fail("must have at least 1 month of the year")
                                        }
                                        val monthsOfYear = it.monthsInYear.joinToString(separator = ",", prefix = "BYMONTH=", postfix = ";") { day ->
                                            MonthOfYearValidator(this@CalendarEventParser).invoke(day).toString()
                                        }
                                        rrule.append(monthsOfYear)
                                    }
                                }
                                else -> return fail("unsupported frequency: $frequency")
                            }
                            // Expiry is read only after a supported frequency has been written, so
                            // UNTIL always comes after the BY-lists.
                            val expiresString = it.expires
                            if (expiresString != null) {
                                // An expires value parseDate cannot read fails the whole event.
                                val expires = parseDate(expiresString)
                                    ?: return fail("calendar recurrence expiration time is malformed")
                                // The pattern prints a literal Z, so the formatter must run in
                                // UTC. An instant at 09:30 in a UTC+2 zone prints as T073000Z,
                                // whereas using the device zone would label local time as UTC.
                                val dateString: String? = try {
                                    SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).also {
                                        it.timeZone = TimeZone.getTimeZone("UTC")
                                    }.format(expires)
                                } catch (e: Exception) {
                                    // A formatting failure is logged and turned into null, which
                                    // then rejects the event below.
                                    DraraTixLog.e(e.message)
                                    null
                                }

                                if (dateString != null) {
                                    rrule.append("UNTIL=$dateString;")
                                } else {
                                    return fail("calendar recurrence expiration time is malformed")
                                }
                            }
                        }
                        result["rrule"] = rrule.toString()
                    }
                } else {
                    return fail("calendar start is null")
                }
            }
        }
        return result
    }

    /**
     * Returns true once the insert screen has been launched, and false on any caught failure,
     * including an event that parseEvent rejected.
     */
    fun insertEvent(context: Context, eventJson: String): Boolean {
        try {
            // A null result makes the !! below throw, and the last catch turns that into false.
            val eventData = parseEvent(eventJson)

            // ACTION_INSERT with the calendar event item type opens a calendar app's new-event
            // editor, prefilled from the extras.
            val intent: Intent = Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event")
            for (key in eventData!!.keys) {
                // Times arrive as Long and availability as Int; every other value is put as a
                // String, matching the types parseEvent stores.
                when (val value = eventData[key]) {
                    is Long -> intent.putExtra(key, value)
                    is Int -> intent.putExtra(key, value)
                    else -> intent.putExtra(key, value as String)
                }
            }

            // NEW_TASK is needed because context need not be an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startContextActivity(context, intent)
            return true
        } catch (e: ActivityNotFoundException) {
            // Reached when no installed app handles the insert intent.
            DraraTixLog.d("Calendar app not installed.")
        } catch (e: IllegalArgumentException) {
            DraraTixLog.d("Invalid params for calendar event.")
        } catch (e: Exception) {
            DraraTixLog.d("Error creating calendar event.")
        }
        return false
    }
}
