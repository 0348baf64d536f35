/*
 * Top-level UI configuration that combines a color theme, language settings and the ConfigBundle
 * of labels. Each value is stored once at construction and read back through a getter or the
 * public final field. Note that the field named customization holds the ColorTheme.
 */
package uiconfig;

import app.consent.model.ColorTheme;
import app.consent.model.LanguageSettings;

import org.jetbrains.annotations.NotNull;

public final class UiConfig {

    public final ColorTheme customization;

    public final LanguageSettings language;

    public final ConfigBundle labels;

    public UiConfig(@NotNull ColorTheme customization, @NotNull LanguageSettings language, @NotNull ConfigBundle labels) {
        this.customization = customization;
        this.language = language;
        this.labels = labels;
    }

    @NotNull
    public final ColorTheme getCustomization() {
        return this.customization;
    }

    @NotNull
    public final ConfigBundle getLabels() {
        return this.labels;
    }

    @NotNull
    public final LanguageSettings getLanguage() {
        return this.language;
    }
}
