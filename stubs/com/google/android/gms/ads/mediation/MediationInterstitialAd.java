// Stand-in for Google Mobile Ads' MediationInterstitialAd (an ad a mediation adapter loaded).
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
