// Stand-in for Amazon Publisher Services' AdError.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
