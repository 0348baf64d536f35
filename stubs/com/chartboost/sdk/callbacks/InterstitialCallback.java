// Stand-in for the Chartboost SDK interstitial callbacks.
package com.chartboost.sdk.callbacks;

public interface InterstitialCallback extends DismissibleAdCallback {
}
