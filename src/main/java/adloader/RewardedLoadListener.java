/*
 * Load callback for one rewarded load task: on success it puts the task's rewarded ad into the
 * adapter's b under the task's placement id.
 */
package adloader;

import ads.core.AdLoadListener;

public final class RewardedLoadListener implements AdLoadListener
{
    public final RewardedLoadTask parent;

    public RewardedLoadListener(RewardedLoadTask rewardedloadtask)
    {
        parent = rewardedloadtask;
    }

    @Override
    public void onAdLoaded()
    {
        // A repeated load for the same placement id overwrites the earlier entry under that key.
        parent.adapter.b.put(parent.callback.getPlacementId(), parent.rewardedAd);
    }
}
