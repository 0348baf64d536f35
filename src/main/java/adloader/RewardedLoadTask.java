/*
 * Runnable that starts one rewarded ad load with a listener bound to this task. The listener reads
 * adapter, rewardedAd and callback from this task after the load completes.
 */
package adloader;

import ads.core.AdResponse2;

import formats.ScarRewardedAd;

public final class RewardedLoadTask implements java.lang.Runnable
{
    public final ScarAdapter adapter;
    public final ScarRewardedAd rewardedAd;
    public final AdResponse2 callback;

    public RewardedLoadTask(ScarAdapter scaradapter, ScarRewardedAd scarRewardedAd, AdResponse2 adresponse2)
    {
        adapter = scaradapter;
        rewardedAd = scarRewardedAd;
        callback = adresponse2;
    }

    @Override
    public void run()
    {
        // Passing this task lets the listener reach both the adapter's b and the placement id when
        // the load finishes.
        RewardedLoadListener rewardedloadlistener = new RewardedLoadListener(this);
        rewardedAd.loadAd(rewardedloadlistener);
    }
}
