// Stand-in for the Chartboost SDK banner callbacks.
package com.chartboost.sdk.callbacks;

public interface BannerCallback extends AdCallback {
}
