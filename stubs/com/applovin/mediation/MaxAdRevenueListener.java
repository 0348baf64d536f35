// Stand-in for AppLovin MAX's MaxAdRevenueListener callback interface.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
