/*
 * Builds two ordinal-to-case tables once, at class initialization, for the switches in
 * ButtonSelectors.
 */
package app.ui;

import app.ui.ButtonType;

/**
 * Maps enum ordinals to the case numbers used by {@link ButtonSelectors}.
 */
public abstract class EnumMappings {
    public static final int[] labelMapping;
    public static final int[] customizationMapping;

    static {
        // Sized from the enum so every ordinal has a slot; ordinals not assigned keep 0, which no
        // switch case matches.
        int[] labels = new int[ButtonType.values().length];
        labels[0] = 1;
        labels[1] = 2;
        labels[2] = 3;
        labels[3] = 4;
        labelMapping = labels;
        int[] customizations = new int[ButtonStyleType.values().length];
        customizations[0] = 1;
        customizations[1] = 2;
        // Ordinals 2 and 3 are crossed: ordinal 3 maps to case 3 (manage) and ordinal 2 to case 4
        // (save).
        customizations[3] = 3;
        customizations[2] = 4;
        customizations[4] = 5;
        customizationMapping = customizations;
    }
}
