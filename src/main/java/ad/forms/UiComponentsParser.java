/*
 * Reads JSON into UiComponents, falling back to defaults at each level. Null input or unparseable
 * JSON gives the full default pair. A missing "user_info_form" or "no_ad" section defaults only
 * that part, and a missing key inside a section defaults only that key.
 */
package ad.forms;

import com.draratix.android.sdk.utility.DraraTixLog;

import footer.FooterConfig;
import footer.FooterParser;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UiComponentsParser {
    private static final String NO_AD_TITLE = "This ad is not available based on your response. Tap close or the back key to continue.";

    public static UiComponents parseUiComponents(String uiComponentsJson) {
        if (uiComponentsJson == null) {
            return new UiComponents(new NoAdComponent(NO_AD_TITLE, 18, "#282828"), new UserInfoFormTitle("", "FFFFFF", 16, FooterConfig.DEFAULT));
        }
        try {
            JSONObject jsonObject = new JSONObject(uiComponentsJson);
            UserInfoFormTitle userInfoFormTitle;
            if (jsonObject.has("user_info_form")) {
                // getJSONObject throws JSONException if "user_info_form" exists but is not an
                // object; this is outside the inner try, so the outer catch returns all defaults.
                JSONObject userInfoFormJson = jsonObject.getJSONObject("user_info_form");
                // This inner catch covers any exception from the form section, including one from
                // FooterParser.parse. It swaps the whole section for defaults instead of failing
                // the parse.
                try {
                    String title = userInfoFormJson.optString("title", "");
                    String titleColor = userInfoFormJson.optString("title_color", "FFFFFF");
                    int titleSize = userInfoFormJson.optInt("title_size", 16);
                    FooterConfig footerConfig = FooterParser.parse(userInfoFormJson.optJSONObject("footer"));
                    userInfoFormTitle = new UserInfoFormTitle(Objects.requireNonNull(title), Objects.requireNonNull(titleColor), titleSize, footerConfig);
                } catch (Exception e) {
                    userInfoFormTitle = new UserInfoFormTitle("", "FFFFFF", 16, FooterConfig.DEFAULT);
                }
            } else {
                userInfoFormTitle = new UserInfoFormTitle("", "FFFFFF", 16, FooterConfig.DEFAULT);
            }
            NoAdComponent noAdComponent;
            if (jsonObject.has("no_ad")) {
                // There is no inner catch here, unlike the form section, so a non-object "no_ad"
                // value sends the whole parse to the defaults.
                JSONObject noAdJson = jsonObject.getJSONObject("no_ad");
                String title = noAdJson.optString("title", NO_AD_TITLE);
                String titleColor = noAdJson.optString("title_color", "#282828");
                int titleSize = noAdJson.optInt("title_size", 18);
                noAdComponent = new NoAdComponent(Objects.requireNonNull(title), titleSize, Objects.requireNonNull(titleColor));
            } else {
                noAdComponent = new NoAdComponent(NO_AD_TITLE, 18, "#282828");
            }
            return new UiComponents(noAdComponent, userInfoFormTitle);
        } catch (JSONException e) {
            DraraTixLog.e("Exception parsing UI Components");
            return new UiComponents(new NoAdComponent(NO_AD_TITLE, 18, "#282828"), new UserInfoFormTitle("", "FFFFFF", 16, FooterConfig.DEFAULT));
        }
    }
}
