/*
 * Error kinds, each carrying a fixed human-readable description. toString is overridden to return
 * that description, so string concatenation and logging show the sentence rather than the constant
 * name, while name() and valueOf still use the constant identifiers.
 */
package app.core;

public enum HyprError {
    HYPRErrorTypeFailureToLoad("Could not load from the API"),
    HYPRErrorTypeVastPlayerError("Error occurred while playing a VAST video"),
    HYPRErrorTypeSDKInternalError("SDK Internal Error"),
    HYPRErrorTypeJSONParsingFailure("There was an error parsing the JSON object"),
    HYPRErrorTypeShouldNeverHappen("This should NEVER happen."),
    HYPRErrorAdDisplay("Error while viewing an offer."),
    HYPRErrorExitingAd("Ad was exited unintentionally."),
    HYPRErrorTypeCacheJournal("There was an error with the cache journal"),
    HYPRErrorInvalidEndpoint("Invalid endpoint send from server.");

    public final String description;

    HyprError(String description) {
        this.description = description;
    }

    @Override // java.lang.Enum
    public final String toString() {
        return this.description;
    }
}
