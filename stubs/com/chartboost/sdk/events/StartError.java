// Stand-in for the Chartboost SDK StartError.
package com.chartboost.sdk.events;

public class StartError {
    public enum Code {
        INTERNAL(0), INTERNET_UNAVAILABLE(1), NETWORK_FAILURE(2), NO_AD_FOUND(3), SESSION_NOT_STARTED(4),
        SERVER_ERROR(5), NO_CACHED_AD(6), AD_ALREADY_VISIBLE(7), PRESENTATION_FAILURE(8);

        private final int errorCode;

        Code(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    private final Code code;

    public StartError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "StartError: " + code;
    }
}
