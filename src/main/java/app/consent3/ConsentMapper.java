/*
 * Converts a ConsentService into a UsercentricsServiceConsent. It copies the id, status, name,
 * version, essential flag and category slug, maps each history entry through mapHistoryEntry and
 * takes the consent type from the last history entry.
 */
package app.consent3;

import com.usercentrics.sdk.UsercentricsConsentHistoryEntry;
import com.usercentrics.sdk.UsercentricsServiceConsent;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

import app.consent.model.ConsentEntry;
import model.ConsentService;
import app.consent.model.ConsentType;

// Maps stored service consents and their history to the public Usercentrics consent types.
public abstract class ConsentMapper {
    @NotNull
    public static final UsercentricsServiceConsent mapConsent(@NotNull ConsentService serviceConsent) {
        String id = serviceConsent.getId();
        boolean status = serviceConsent.getConsent().getStatus();
        Iterable<ConsentEntry> history = (Iterable) serviceConsent.getConsent().getHistory();
        // The list is filled in history order, so the mapped history keeps the same order as the
        // stored one.
        ArrayList<UsercentricsConsentHistoryEntry> arrayList = new ArrayList<>(CollectionsKt.i(history));

        Iterator<ConsentEntry> it3 = history.iterator();
        while (it3.hasNext()) {
            ConsentEntry next = it3.next();
            arrayList.add(mapHistoryEntry(next));
        }
        // The current type comes from the newest, that is the last, entry; with an empty history
        // the type passed on is null.
        ConsentEntry lastEntry = CollectionsKt.lastOrNull(serviceConsent.getConsent().getHistory());
        ConsentType type = lastEntry != null ? lastEntry.getType() : null;
        return new UsercentricsServiceConsent(id, status, arrayList, type, serviceConsent.getName(), serviceConsent.getVersion(), serviceConsent.isEssential(), serviceConsent.getCategorySlug());
    }

    @NotNull
    public static final UsercentricsConsentHistoryEntry mapHistoryEntry(@NotNull ConsentEntry entry) {
        // Status, type and timestamp in milliseconds are copied one to one.
        return new UsercentricsConsentHistoryEntry(entry.getStatus(), entry.getType(), entry.getTimestampInMillis());
    }
}
