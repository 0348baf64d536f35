/*
 * Load callback for one interstitial load task: when loading succeeds, it puts that task's ad into
 * the adapter's b, keyed by the task's placement id.
 */
package adloader;

import ads.core.AdLoadListener;

public final class InterstitialLoadListener implements AdLoadListener
{
    public final InterstitialLoadTask parent;

    public InterstitialLoadListener(InterstitialLoadTask interstitialloadtask)
    {
        parent = interstitialloadtask;
    }

    @Override
    public void onAdLoaded()
    {
        // The key comes from the AdResponse2 the task was built with, so a second load for the
        // same placement id replaces the earlier entry.
        parent.adapter.b.put(parent.callback.getPlacementId(), parent.interstitialAd);
    }
}
