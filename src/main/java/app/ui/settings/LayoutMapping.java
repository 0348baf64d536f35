/*
 * Table sized to the number of StyleVariant constants, with positions 0, 1 and 2 set to branch
 * numbers 1, 2 and 3; later positions stay 0.
 */
package app.ui.settings;

import app.ui.style.StyleVariant;

// Maps StyleVariant ordinals to switch branch numbers.
public abstract class LayoutMapping {

    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[StyleVariant.values().length];
        // A NoSuchFieldError skips only its own entry.
        try {
            StyleVariant variant = StyleVariant.DEFAULT;
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            StyleVariant variant = StyleVariant.DEFAULT;
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            StyleVariant variant = StyleVariant.DEFAULT;
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
