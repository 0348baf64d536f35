// Stand-in for AppLovin MAX's MaxAdRequestListener callback interface.
package com.applovin.mediation;

public interface MaxAdRequestListener {
    void onAdRequestStarted(String adUnitId);
}
