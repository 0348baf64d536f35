/*
 * Model for one selectable settings section. It holds an id and a title, an optional description,
 * an optional main toggle, the content sections shown inside it and an optional list of further
 * toggles. Every field is set once in the constructor, and the getters marked nullable match the
 * parameters that may be absent.
 */
package app.settings;

import java.util.List;

import app.ui.ToggleModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SectionSelection extends SectionModel {

    public final String id;
    public final String title;
    public final String description;
    public final ToggleModel mainToggle;
    public final List<SectionData> contentSections;
    public final List<ToggleModel> toggleList;

    public SectionSelection(@NotNull String id,
                            @NotNull String title,
                            @Nullable String description,
                            @Nullable ToggleModel mainToggle,
                            @NotNull List<? extends SectionData> contentSections,
                            @Nullable List<ToggleModel> toggleList) {
        super(null);
        this.id = id;
        this.title = title;
        this.description = description;
        this.mainToggle = mainToggle;
        // The unchecked cast lets a list of any SectionData subtype be stored. The list is kept by
        // reference, so getContentSections returns the same instance the caller passed in.
        this.contentSections = (List<SectionData>) contentSections;
        this.toggleList = toggleList;
    }

    public @NotNull String getId() {
        return this.id;
    }

    public @NotNull String getTitle() {
        return this.title;
    }

    public @Nullable String getDescription() {
        return this.description;
    }

    public @Nullable ToggleModel getMainToggle() {
        return this.mainToggle;
    }

    public @NotNull List<SectionData> getContentSections() {
        return this.contentSections;
    }

    public @Nullable List<ToggleModel> getToggleList() {
        return this.toggleList;
    }
}
