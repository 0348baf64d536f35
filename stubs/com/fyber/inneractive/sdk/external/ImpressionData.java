// Stand-in for the Fyber Marketplace SDK impression data.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    private final String creativeId;

    public ImpressionData(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
