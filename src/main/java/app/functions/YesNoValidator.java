/*
 * Checks strings against one shared regex that requires exactly four characters.
 */
package app.functions;

import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;

public final class YesNoValidator {

    public static final YesNoValidator instance = new YesNoValidator();
    public static final Regex pattern = new Regex("^[1][nNyY-][nNyY-][nNyY-]$");

    public final boolean isValidString(@NotNull String value) {
        // Kotlin Regex.matches must cover the whole input: "1YN-" passes, while "2YN-" and "1YNX"
        // fail.
        return pattern.matches(value);
    }
}
