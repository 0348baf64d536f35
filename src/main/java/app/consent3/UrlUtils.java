/*
 * Normalizes a URL string to https, checking three cases in order: blank, already has a scheme, or
 * has none.
 */
package app.consent3;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

import app.compose.ComposeHelpers;

// Trims the URL and forces the https scheme.

public abstract class UrlUtils {
    @NotNull
    public static final String forceHttps(@NotNull String str) {
        String trimmed = StringsKt.trim((CharSequence) str).toString();
        // Blank input, including whitespace only, returns the empty trimmed result without adding
        // a scheme.
        if (StringsKt.isBlank(trimmed)) {
            return trimmed;
        }
        if (StringsKt.contains(trimmed, "://", false)) {
            return StringsKt.replace(trimmed, "http://", "https://", false);
        }
        return ComposeHelpers.concatTwo("https://", trimmed);
    }
}
