/*
 * Runnable that starts one interstitial load and attaches a listener pointing back at this task.
 * The listener later reads adapter, interstitialAd and callback from here, so all three are fixed
 * at construction.
 */
package adloader;

import ads.core.AdResponse2;

import formats.ScarInterstitialAd;

public final class InterstitialLoadTask implements java.lang.Runnable
{
    public final ScarAdapter adapter;
    public final ScarInterstitialAd interstitialAd;
    public final AdResponse2 callback;

    public InterstitialLoadTask(ScarAdapter scaradapter, ScarInterstitialAd scarInterstitialAd, AdResponse2 adresponse2)
    {
        adapter = scaradapter;
        interstitialAd = scarInterstitialAd;
        callback = adresponse2;
    }

    @Override
    public void run()
    {
        // The listener keeps this task rather than copies of its fields, so it stores exactly the
        // ad and placement id this task was built with.
        InterstitialLoadListener interstitialloadlistener = new InterstitialLoadListener(this);
        interstitialAd.loadAd(interstitialloadlistener);
    }
}
