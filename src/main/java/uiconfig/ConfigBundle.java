/*
 * Immutable grouping of three consent-UI settings objects: general settings, service settings and
 * accessibility (ARIA) labels. Each is set once in the constructor and is readable both through
 * its getter and through its public final field. UiConfig holds this bundle as its labels.
 */
package uiconfig;

import app.consent.model.AriaLabels;
import app.consent.model.GeneralSettings;
import app.consent.model.ServiceSettings;

import org.jetbrains.annotations.NotNull;

public final class ConfigBundle {

    public final GeneralSettings general;

    public final ServiceSettings service;

    public final AriaLabels ariaLabels;

    public ConfigBundle(@NotNull GeneralSettings general, @NotNull ServiceSettings service, @NotNull AriaLabels ariaLabels) {
        this.general = general;
        this.service = service;
        this.ariaLabels = ariaLabels;
    }

    @NotNull
    public final AriaLabels getAriaLabels() {
        return this.ariaLabels;
    }

    @NotNull
    public final GeneralSettings getGeneral() {
        return this.general;
    }

    @NotNull
    public final ServiceSettings getService() {
        return this.service;
    }
}
