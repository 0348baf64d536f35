/*
 * Turns a consent history into a display state. Each entry's boolean status and consent type
 * choose a label from the settings, and the entry's formatted date is carried over beside it.
 * Entries keep their original order, and the history's overall status is passed through unchanged.
 */
package app.consent2;

import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings;

import app.consent.model.ConsentEntry;
import app.consent.model.ConsentHistory;
import app.consent.model.ConsentHistoryState;
import app.consent.model.ConsentType;
import app.consent.model.HistoryEntry;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a consent history into display entries with localized status labels.
 */
public class ConsentHistoryMapper {

    public final UsercentricsSettings settings;

    public ConsentHistoryMapper(@NotNull UsercentricsSettings settings) {
        this.settings = settings;
    }

    @NotNull
    public final ConsentHistoryState predefinedUIServiceConsent(@NotNull ConsentHistory consentHistory) {
        // The list starts empty and is only pre-sized; entries are appended in the loop below.
        List<HistoryEntry> history = new ArrayList<>(CollectionsKt.i(consentHistory.getHistory()));
        for (ConsentEntry entry : consentHistory.getHistory()) {
            boolean isConsented = entry.getStatus();
            String formattedStatus;
            // Label choice by status and type: true with IMPLICIT gives yesImplicit, false with
            // IMPLICIT gives noImplicit, and false with EXPLICIT gives no. True with EXPLICIT, and
            // any type other than these two whatever the status, give yes.
            if (entry.getStatus() && entry.getType() == ConsentType.IMPLICIT) {
                formattedStatus = this.settings.getLabels().getYesImplicit();
            } else if (!entry.getStatus() && entry.getType() == ConsentType.IMPLICIT) {
                formattedStatus = this.settings.getLabels().getNoImplicit();
            } else if (!entry.getStatus() && entry.getType() == ConsentType.EXPLICIT) {
                formattedStatus = this.settings.getLabels().getNo();
            } else {
                formattedStatus = this.settings.getLabels().getYes();
            }
            history.add(new HistoryEntry(isConsented, formattedStatus, entry.getFormattedDate()));
        }
        boolean status = consentHistory.getStatus();
        return new ConsentHistoryState(history, status);
    }
}
