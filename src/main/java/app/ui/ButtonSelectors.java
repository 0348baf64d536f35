/*
 * Resolves a button's theme customization or label text from its enum type, switching on the
 * ordinal tables in EnumMappings rather than on the enum directly.
 */
package app.ui;

import app.consent.model.ButtonLabels;
import app.ui.ButtonType;
import app.theme.ButtonCustomization;
import app.theme.ConsentTheme;

public abstract class ButtonSelectors {
    public static final ButtonCustomization getCustomization(ButtonStyleType type, ConsentTheme theme) {
        // Case 4 is save and case 3 is manage because the table crosses ordinals 2 and 3. An
        // ordinal left unmapped reads 0 and takes the default, which calls a0.a and returns null.
        switch (EnumMappings.customizationMapping[type.ordinal()]) {
            case 1:
                return theme.getButtonTheme().getAcceptAll();
            case 2:
                return theme.getButtonTheme().getDenyAll();
            case 3:
                return theme.getButtonTheme().getManage();
            case 4:
                return theme.getButtonTheme().getSave();
            case 5:
                return theme.getButtonTheme().getOk();
            default:
                com.tapjoy.internal.a0.a();
                return null;
        }
    }

    public static final String getLabel(ButtonType type, ButtonLabels labels) {
        // Ordinals 0 to 3 map in order to accept all, deny all, more and save; any other ordinal
        // reads 0 and falls to the default.
        switch (EnumMappings.labelMapping[type.ordinal()]) {
            case 1:
                return labels.getAcceptAll();
            case 2:
                return labels.getDenyAll();
            case 3:
                return labels.getMore();
            case 4:
                return labels.getSave();
            default:
                com.tapjoy.internal.a0.a();
                return null;
        }
    }
}
