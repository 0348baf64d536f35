/*
 * Parses one required-information JSON object into a SimpleRequiredInfo, SingleSelectRequiredInfo
 * or NumberRequiredInfo. The choice depends on the "Type" string, run through
 * RequiredInfoType.parseType and then IndexUtils.ordinalOf. Each case reads "Title" and "Name";
 * the select and number cases read extra fields. Every error is caught and returned as a Failure
 * rather than thrown.
 */
package ad.forms;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;

import app.core.Failure;
import app.core.ResultBase;
import app.core.Success;

import device.info.IndexUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RequiredInfoParser {

    /**
     * getString throws when "Type", "Title", "Name", "Label" or "Value" is missing. The catch
     * turns that, malformed JSON text, or an unmatched index into a Failure with code 0.
     */
    public static ResultBase parseRequiredInfo(String requiredInfoJson) {
        try {
            JSONObject jsonObject = new JSONObject(requiredInfoJson);
            String type = jsonObject.getString("Type");
            int typeIndex = IndexUtils.ordinalOf(RequiredInfoType.parseType(type));
            Object requiredInfo;
            if (typeIndex == 0) {
                String title = jsonObject.getString("Title");
                String name = jsonObject.getString("Name");
                requiredInfo = new SimpleRequiredInfo(new RequiredInfoTitle(Objects.requireNonNull(title), Objects.requireNonNull(name)));
            } else if (typeIndex == 1) {
                String title = jsonObject.getString("Title");
                String name = jsonObject.getString("Name");
                ArrayList<SelectOption> options = new ArrayList<>();
                // An absent "Values" array leaves the option list empty rather than failing the
                // parse.
                JSONArray values = jsonObject.optJSONArray("Values");
                if (values != null) {
                    int length = values.length();
                    for (int i = 0; i < length; i++) {
                        // Each element is rendered to text and parsed again as an object, so an
                        // element that is not a JSON object makes the whole parse fail.
                        String optionJson = values.get(i).toString();
                        JSONObject optionObject = new JSONObject(optionJson);
                        String label = optionObject.getString("Label");
                        String value = optionObject.getString("Value");
                        options.add(new SelectOption(Objects.requireNonNull(label), Objects.requireNonNull(value)));
                    }
                }
                requiredInfo = new SingleSelectRequiredInfo(new RequiredInfoTitle(Objects.requireNonNull(title), Objects.requireNonNull(name)), options);
            } else if (typeIndex == 2) {
                String title = jsonObject.getString("Title");
                String name = jsonObject.getString("Name");
                // These optional keys are lowercase, unlike the capitalised required keys above.
                String hint = jsonObject.optString("hint", "-");
                int min = jsonObject.optInt("min", 0);
                int max = jsonObject.optInt("max", 199);
                // The default message uses the resolved bounds: with "min" 5 and no "max" it reads
                // "Please enter a number between 5 and 199."
                String invalidAnswerMessage = jsonObject.optString("invalid_answer_message",
                        "Please enter a number between " + min + " and " + max + ".");
                requiredInfo = new NumberRequiredInfo(new RequiredInfoTitle(Objects.requireNonNull(title), Objects.requireNonNull(name)),
                        Objects.requireNonNull(hint), min, max, Objects.requireNonNull(invalidAnswerMessage));
            } else {
                throw new NoWhenBranchMatchedException();
            }
            return new Success(requiredInfo);
        } catch (Exception e) {
            return new Failure("Exception parsing required information.", 0, e);
        }
    }
}
