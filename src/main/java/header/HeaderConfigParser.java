/*
 * Builds a WebTrafficHeader from a JSON config, or from fixed values when the object is null. For
 * a non-null object, every key except spinner_tint_color is required: getString, getInt and
 * getJSONObject throw JSONException when a key is missing, and spinner_tint_color is read through
 * JsonUtils2.optString. The constructor arguments are positional, so the order of the values below
 * must match WebTrafficHeader's parameter order.
 */
package header;

import java.util.Objects;

import app.core.JsonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HeaderConfigParser
{

    public HeaderConfigParser()
    {
    }

    public static WebTrafficHeader parseConfig(JSONObject jsonobject)
        throws JSONException
    {
        // The size objects are read in the order finish width, finish height, next width, next
        // height, then minimum_header_height.
        if (jsonobject != null)
            return new WebTrafficHeader(Objects.requireNonNull(jsonobject.getString("header_background_color")), Objects.requireNonNull(jsonobject.getString("title_text")), Objects.requireNonNull(jsonobject.getString("next_button_text")), Objects.requireNonNull(jsonobject.getString("finish_button_text")), Objects.requireNonNull(jsonobject.getString("countdown_text")), jsonobject.getJSONObject("finish_button_minimum_size").getInt("width"), jsonobject.getJSONObject("finish_button_minimum_size").getInt("height"), jsonobject.getJSONObject("next_button_minimum_size").getInt("width"), jsonobject.getJSONObject("next_button_minimum_size").getInt("height"), Objects.requireNonNull(jsonobject.getString("next_button_color")), Objects.requireNonNull(jsonobject.getString("finish_button_color")), Objects.requireNonNull(jsonobject.getString("page_indicator_color")), Objects.requireNonNull(jsonobject.getString("page_indicator_color_selected")), jsonobject.getInt("minimum_header_height"), Objects.requireNonNull(jsonobject.getString("close_button_color")), Objects.requireNonNull(jsonobject.getString("chevron_color")), JsonUtils2.optString(jsonobject, "spinner_tint_color"));
        else
            return new WebTrafficHeader("D9D9D9", "<font color='#3a3a3a'>Some websites</font>", "<font color='#ffffff'>Next</font>", "<font color='#ffffff'>Finish</font>", "<font color='#5D5D5D'><b>%s</b></font>", 60, 20, 60, 20, "527FBD", "527FBD", "AAAAAA", "527FBD", 55, "5D5D5D", "ffffff", "737373");
    }
}
