/*
 * Builds two int tables at class load, one sized to HorizontalAlignment and one to DisplayOption,
 * and fills their first three slots with 1, 2 and 3. Each write sits in its own try that swallows
 * NoSuchFieldError, so a missing enum constant at runtime skips that slot instead of failing class
 * initialization. Slots never written stay 0.
 */
package app.consent3;

import uisettings.HorizontalAlignment;

// Ordinal lookup tables for switches over HorizontalAlignment and DisplayOption.
public abstract class EnumMappings {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    static {
        int[] alignmentMapping = new int[HorizontalAlignment.values().length];
        try {
            HorizontalAlignment alignment = HorizontalAlignment.LEFT;
            alignmentMapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            HorizontalAlignment alignment = HorizontalAlignment.LEFT;
            alignmentMapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            HorizontalAlignment alignment = HorizontalAlignment.LEFT;
            alignmentMapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        // The table is published to the static field only after all three slots have been tried.
        $EnumSwitchMapping$0 = alignmentMapping;
        int[] optionMapping = new int[DisplayOption.values().length];
        try {
            DisplayOptionCompanion companion = DisplayOption.Companion;
            optionMapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            DisplayOptionCompanion companion = DisplayOption.Companion;
            optionMapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            DisplayOptionCompanion companion = DisplayOption.Companion;
            optionMapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = optionMapping;
    }
}
