/*
 * Section data for a history block, with a title, the list of HistoryEntry rows and the labels for
 * the decision and date columns. SectionCardView recognizes it by type and builds its view with
 * HistorySectionViews.
 */
package app.settings;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class HistorySectionData extends SectionData {

    public final String title;
    public final List<HistoryEntry> history;
    public final String decisionLabel;
    public final String dateLabel;

    public HistorySectionData(@NotNull String title, @NotNull List<HistoryEntry> history, @NotNull String decisionLabel, @NotNull String dateLabel) {
        super();
        this.title = title;
        // The list is kept by reference, so any later change the caller makes to it shows up here.
        this.history = history;
        this.decisionLabel = decisionLabel;
        this.dateLabel = dateLabel;
    }

    public @NotNull String getTitle() {
        return this.title;
    }

    public @NotNull List<HistoryEntry> getHistory() {
        return this.history;
    }

    public @NotNull String getDecisionLabel() {
        return this.decisionLabel;
    }

    public @NotNull String getDateLabel() {
        return this.dateLabel;
    }
}
