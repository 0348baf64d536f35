/*
 * Section data for one named entry, with an id and an optional toggle. SectionCardView builds it
 * with ToggleEntrySectionViews and hands it the onToggle callback.
 */
package app.settings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.ui.ToggleModel;

public final class ToggleEntryModel extends SectionData {

    public final String id;
    public final String name;
    public final ToggleModel toggle;

    public ToggleEntryModel(@NotNull String id,
                            @NotNull String name,
                            @Nullable ToggleModel toggle) {
        super();
        this.id = id;
        this.name = name;
        // toggle may be null, so views built from this model must handle an entry that has no
        // toggle.
        this.toggle = toggle;
    }

    public @NotNull String getId() {
        return this.id;
    }

    public @NotNull String getName() {
        return this.name;
    }

    public @Nullable ToggleModel getToggle() {
        return this.toggle;
    }

}
