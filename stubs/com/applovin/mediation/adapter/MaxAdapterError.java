// Stand-in for AppLovin MAX's MaxAdapterError (an error a mediation adapter reports).
package com.applovin.mediation.adapter;

public class MaxAdapterError {
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-5209);

    private final int code;

    public MaxAdapterError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return "Adapter error " + code;
    }
}
