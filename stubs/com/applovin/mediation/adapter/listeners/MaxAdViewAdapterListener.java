// Stand-in for AppLovin MAX's MaxAdViewAdapterListener (how an adapter reports a banner).
package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;
import android.view.View;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxAdViewAdapterListener {
    void onAdViewAdLoaded(View adView);
    void onAdViewAdLoaded(View adView, Bundle extraInfo);
    void onAdViewAdLoadFailed(MaxAdapterError error);
    void onAdViewAdDisplayed();
    void onAdViewAdDisplayed(Bundle extraInfo);
    void onAdViewAdDisplayFailed(MaxAdapterError error);
    void onAdViewAdDisplayFailed(MaxAdapterError error, Bundle extraInfo);
    void onAdViewAdClicked();
    void onAdViewAdClicked(Bundle extraInfo);
    void onAdViewAdHidden();
    void onAdViewAdHidden(Bundle extraInfo);
    void onAdViewAdExpanded();
    void onAdViewAdExpanded(Bundle extraInfo);
    void onAdViewAdCollapsed();
    void onAdViewAdCollapsed(Bundle extraInfo);
}
