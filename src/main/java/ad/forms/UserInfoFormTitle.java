/*
 * Style for the user-info form heading: title text, colour string and size, plus the footer
 * configuration. UiComponentsParser defaults these to "", "FFFFFF", 16 and FooterConfig.DEFAULT.
 */
package ad.forms;

import footer.FooterConfig;

public final class UserInfoFormTitle {

    public final String title;
    public final String titleColor;
    public final int titleSize;

    public final FooterConfig footer;

    public UserInfoFormTitle(String title, String titleColor, int titleSize, FooterConfig footer) {
        this.title = title;
        this.titleColor = titleColor;
        this.titleSize = titleSize;
        this.footer = footer;
    }
}
