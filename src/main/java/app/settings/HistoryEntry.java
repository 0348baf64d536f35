/*
 * Immutable history row holding a boolean status flag, a date string and the decision text. Each
 * value is set once in the constructor and is read through getters.
 */
package app.settings;

import org.jetbrains.annotations.NotNull;

public final class HistoryEntry {

    public final boolean status;
    public final String date;
    public final String decisionText;

    public HistoryEntry(boolean status,@NotNull String date, @NotNull String decisionText) {
        this.status = status;
        this.date = date;
        this.decisionText = decisionText;
    }

    public boolean getStatus() {
        return this.status;
    }

    public @NotNull String getDate() {
        return this.date;
    }

    public @NotNull String getDecisionText() {
        return this.decisionText;
    }
}
