// Stand-in for the Chartboost SDK consent base.
package com.chartboost.sdk.privacy.model;

public abstract class DataUseConsent {
    public abstract Object getConsent();
}
