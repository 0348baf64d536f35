// Stand-in for Google Mobile Ads' MediationRewardedAdCallback.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError adError);
    void onUserEarnedReward(RewardItem rewardItem);
    void onVideoStart();
    void onVideoComplete();
}
