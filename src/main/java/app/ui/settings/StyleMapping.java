/*
 * Table sized to the number of StyleVariant constants, setting position 0 to 1, position 2 to 2
 * and position 1 to 3, so positions 1 and 2 are swapped compared with LayoutMapping; later
 * positions stay 0.
 */
package app.ui.settings;

import app.ui.style.StyleVariant;

// Maps StyleVariant ordinals to switch branch numbers.
public abstract class StyleMapping {

    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[StyleVariant.values().length];
        try {
            StyleVariant variant = StyleVariant.DEFAULT;
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        // A NoSuchFieldError skips only this entry.
        try {
            StyleVariant variant = StyleVariant.DEFAULT;
            mapping[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            StyleVariant variant = StyleVariant.DEFAULT;
            mapping[1] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
