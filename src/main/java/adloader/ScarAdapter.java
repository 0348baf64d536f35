/*
 * Ad loader that builds banner, interstitial and rewarded ad objects around one shared
 * AdRequestFactory, then hands each load to m_2.runOnUiThread as a task. The constructor makes the
 * factory from the given string and shares it with a SignalCollector stored in the inherited a.
 * Each ad object also receives the inherited d. Interstitial and rewarded tasks carry this
 * adapter, so their listeners can put the loaded ad into b under its placement id; the banner path
 * gives no adapter to its task.
 */
package adloader;

import android.content.Context;
import android.widget.RelativeLayout;

import app.admob.AdRequestFactory;

import ads.core.AdResponse2;

import appdata.AppInfo;

import formats.ScarBannerAd;
import formats.ScarInterstitialAd;
import formats.ScarRewardedAd;

import signals.SignalCollector;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

public class ScarAdapter extends l_2
{
    public final AdRequestFactory sdkClient;

    public ScarAdapter(d_2 handler, String s)
    {
        super(handler);
        // Every ad object created later reuses this one factory, so it must exist before any load
        // method runs.
        sdkClient = new AdRequestFactory(new AppInfo(s));
        a = new SignalCollector(sdkClient);
    }

    @Override
    public void loadBannerAd(Context context, RelativeLayout relativelayout, AdResponse2 adresponse2, int i, int j, g_2 bannerListener)
    {
        // The two ints are passed through unchanged in the order given.
        ScarBannerAd bannerAd = new ScarBannerAd(context, relativelayout, sdkClient, adresponse2, i, j, d, bannerListener);
        m_2.runOnUiThread(new BannerLoadTask(bannerAd));
    }

    @Override
    public void loadInterstitialAd(Context context, AdResponse2 adresponse2, h_2 interstitialListener)
    {
        ScarInterstitialAd interstitialAd = new ScarInterstitialAd(context, sdkClient, adresponse2, d, interstitialListener);
        m_2.runOnUiThread(new InterstitialLoadTask(this, interstitialAd, adresponse2));
    }

    @Override
    public void loadRewardedAd(Context context, AdResponse2 adresponse2, i_2 rewardedListener)
    {
        ScarRewardedAd rewardedAd = new ScarRewardedAd(context, sdkClient, adresponse2, d, rewardedListener);
        m_2.runOnUiThread(new RewardedLoadTask(this, rewardedAd, adresponse2));
    }
}
