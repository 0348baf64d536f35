/*
 * Turns a JSON calendar repeat rule into a RepeatRule wrapped in a Success. Null text or text that
 * is not valid JSON gives a Failure with code 0 instead. Each day, week and month list goes
 * through parseShortArray.
 */
package ad.forms;

import com.draratix.android.sdk.utility.DraraTixLog;

import app.core.Failure;
import app.core.JsonUtils2;
import app.core.ResultBase;
import app.core.Success;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CalendarRepeatRuleParser {

    /**
     * A missing numeric "interval" makes optDouble return NaN, which the short cast turns into 0.
     * A fractional value such as 3.9 truncates to 3, and 40000 wraps to -25536.
     */
    public static ResultBase parseRepeatRule(String calendarRepeatRuleJson) {
        if (calendarRepeatRuleJson == null) {
            return new Failure("Calendar repeat rule JSON is null", 0, null);
        }
        try {
            JSONObject jsonObject = new JSONObject(calendarRepeatRuleJson);
            // Exception dates are read but not kept in the rule
            JsonUtils2.readString(jsonObject, "exceptionDates");
            return new Success(new RepeatRule(JsonUtils2.readString(jsonObject, "frequency"), (short) jsonObject.optDouble("interval"), JsonUtils2.readString(jsonObject, "expires"), parseShortArray(jsonObject.optJSONArray("daysInWeek")), parseShortArray(jsonObject.optJSONArray("daysInMonth")), parseShortArray(jsonObject.optJSONArray("daysInYear")), parseShortArray(jsonObject.optJSONArray("weeksInMonth")), parseShortArray(jsonObject.optJSONArray("monthsInYear"))));
        } catch (JSONException e) {
            return new Failure("Exception parsing calendar repeat rule.", 0, e);
        }
    }

    /**
     * Converts each element to a short through getDouble, truncating any fraction. A null array or
     * any non-numeric element yields an empty array, so one bad element drops the whole list.
     */
    public static short[] parseShortArray(JSONArray json) {
        if (json == null) {
            return new short[0];
        }
        try {
            short[] values = new short[json.length()];
            int length = json.length();
            for (int i = 0; i < length; i++) {
                values[i] = (short) json.getDouble(i);
            }
            return values;
        } catch (JSONException e) {
            DraraTixLog.e("Exception parsing JSON array");
            return new short[0];
        }
    }
}
