/*
 * Runnable that starts loading one banner ad, calling loadAd with null where the other load tasks
 * pass a listener.
 */
package adloader;

import formats.ScarBannerAd;

public final class BannerLoadTask implements java.lang.Runnable
{
    public final ScarBannerAd bannerAd;

    public BannerLoadTask(ScarBannerAd scarBannerAd)
    {
        bannerAd = scarBannerAd;
    }

    @Override
    public void run()
    {
        bannerAd.loadAd(null);
    }
}
