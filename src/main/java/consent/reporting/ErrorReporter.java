package consent.reporting;

import app.consent3.LegalLinkType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports failures.
 */
public interface ErrorReporter {

	/**
	 * Send an error report.
	 *
	 * @param linkType the legal link type associated with the failure
	 * @param message description of the failure
	 * @param technicalDetails optional diagnostic text, may be null
	 */
	void report(@NotNull LegalLinkType linkType, @NotNull String message, @Nullable String technicalDetails);
}
