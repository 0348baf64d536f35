// Stand-in for Prebid Mobile's AdException.
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {
    public AdException(String message) {
        super(message);
    }

    public AdException(String type, String message) {
        super(type + ": " + message);
    }
}
