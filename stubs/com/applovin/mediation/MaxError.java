// Stand-in for AppLovin MAX's MaxError.
package com.applovin.mediation;

import java.util.ArrayList;

public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Always empty here, not the failed load's waterfall.
     */
    public MaxAdWaterfallInfo getWaterfall() {
        return new MaxAdWaterfallInfo("default", "", 0L, new ArrayList<>());
    }
}
