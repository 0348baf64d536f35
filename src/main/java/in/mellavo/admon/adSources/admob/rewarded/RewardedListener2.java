/*
 * One object serving as both the paid-event and the user-reward listener for a rewarded ad,
 * forwarding each callback to the AdmobRewardedModel it was built with.
 */
package in.mellavo.admon.adSources.admob.rewarded;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public final class RewardedListener2 implements OnPaidEventListener, OnUserEarnedRewardListener {
    public final AdmobRewardedModel model;

    public RewardedListener2(AdmobRewardedModel admobRewardedModel) {
        this.model = admobRewardedModel;
    }

    @Override // com.google.android.gms.ads.OnPaidEventListener
    public void onPaidEvent(AdValue adValue) {
        // Revenue goes to whatever revenue callbacks the model returns when the event fires, not
        // to a handler fixed at construction.
        this.model.getRevenueCallbacks().onPaidEvent(adValue);
    }

    @Override // com.google.android.gms.ads.OnUserEarnedRewardListener
    public void onUserEarnedReward(RewardItem rewardItem) {
        // Reward handling runs in a static helper that takes the model explicitly, so this
        // listener keeps no reward state of its own.
        AdmobRewardedModel.handleUserEarnedReward(this.model, rewardItem);
    }
}
