/*
 * Orders LanguageOption objects by the natural String order of their full names; Kotlin's
 * compareValues places a null name before any non-null one.
 */
package app.consent.vendors;

import app.consent.model.LanguageOption;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class LanguageOptionComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ComparisonsKt.compareValues(((LanguageOption) obj).getFullName(), ((LanguageOption) obj2).getFullName());
    }
}
