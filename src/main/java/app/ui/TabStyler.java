/*
 * Colors a tab layout's selected-tab indicator from the theme palette. When the palette has no
 * selected-tab color, the indicator keeps its current color.
 */
package app.ui;

import com.google.android.material.tabs.TabLayout;

import org.jetbrains.annotations.NotNull;

import app.theme.ConsentTheme;

public abstract class TabStyler {
    public static final void style(@NotNull TabLayout tabLayout, @NotNull ConsentTheme theme) {
        Number color = theme.getColorPalette().getSelectedTabColor();
        if (color != null) {
            int colorValue = color.intValue();
            tabLayout.setSelectedTabIndicatorColor(colorValue);
        }
    }
}
