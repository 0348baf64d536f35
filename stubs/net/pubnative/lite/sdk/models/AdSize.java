// Stand-in for the Verve HyBid SDK banner sizes.
package net.pubnative.lite.sdk.models;

public enum AdSize { SIZE_320x50, SIZE_300x250, SIZE_728x90 }
