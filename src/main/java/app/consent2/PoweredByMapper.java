/*
 * Builds the powered-by line for the consent UI, or returns null when the feature is disabled.
 */
package app.consent2;

import app.consent.model.PoweredByInfo;
import app.consent.model.PoweredByItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PoweredByMapper {
    public static final PoweredByMapper INSTANCE = new PoweredByMapper();

    @Nullable
    public final PoweredByItem mapPoweredBy(@NotNull PoweredByInfo poweredBy) {
        if (!poweredBy.isEnabled()) {
            return null;
        }
        // Joins label and link label with one space, so "Powered by" and "X" become "Powered by
        // X". A null part would appear as the text null.
        String str = poweredBy.getLabel() + ' ' + poweredBy.getUrlLabel();
        return new PoweredByItem(str);
    }
}
