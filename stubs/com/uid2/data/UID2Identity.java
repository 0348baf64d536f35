// Stand-in for the UID2 SDK identity (an advertising token).
package com.uid2.data;

public class UID2Identity {
    private final String advertisingToken;

    public UID2Identity(String advertisingToken) {
        this.advertisingToken = advertisingToken;
    }

    public String getAdvertisingToken() {
        return advertisingToken;
    }
}
