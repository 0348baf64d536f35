/*
 * Relays rewarded-ad events from the interface it implements to whichever mediation side is
 * currently bound: a MAX adapter listener or an AdMob load callback. One of the two
 * getRewardedAdListener overloads must be called before any event, and each returns the same
 * instance after clearing the other side's fields, so events go to one side at a time. On the
 * AdMob side, the show-time callback exists only after a load event has called onSuccess. Until
 * then, display, click, reward and hide events reach only MAX. Map extras are converted to a
 * Bundle for MAX, and Bundle overloads pass theirs through; a missing Bundle falls back to the MAX
 * call without one.
 */
package `in`.mellavo.admon.feature.customAdapter.adTypeListeners

import android.os.Bundle
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardItem
import `in`.mellavo.admon.util.Logger

class EcaRewardedAdListener : `in`.mellavo.admon.feature.customAdapter.interfaces.EcaRewardedAdListener {

    /**
     * Writes to this field are visible across threads; the three AdMob fields below are plain
     * vars.
     */
    @Volatile
    private var maxRewardedAdapterListener: MaxRewardedAdapterListener? = null

    // AdMob specific fields
    private var admobMediationRewardedAd: MediationRewardedAd? = null
    /**
     * Holds the AdMob load callback; load events call onSuccess on it, and load failures call
     * onFailure.
     */
    private var admobLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>? = null
    /**
     * Set only from the return value of onSuccess in the onRewardedAdLoaded overloads, and used
     * for every show-time AdMob event. The AdMob binding does not reset it, so an earlier value
     * stays until the next successful load replaces it.
     */
    private var admobRewardedAdCallback: MediationRewardedAdCallback? = null

    // Binds this listener to a MAX adapter listener
    fun getRewardedAdListener(listener: MaxRewardedAdapterListener?): EcaRewardedAdListener {
        Logger.d("customAdapter: ", "ECA: Rewarded: getRewardedAdListener for Max mediation")
        this.maxRewardedAdapterListener = listener
        // With these fields null, a later load event cannot call onSuccess on a callback left over
        // from an earlier AdMob binding.
        this.admobLoadCallback = null // Clear AdMob specific fields
        this.admobRewardedAdCallback = null
        this.admobMediationRewardedAd = null
        return this
    }

    // Binds this listener to an AdMob rewarded ad and its load callback
    fun getRewardedAdListener(
        mediationRewardedAd: MediationRewardedAd?,
        loadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ): EcaRewardedAdListener {
        Logger.d("customAdapter: ", "ECA: Rewarded: getRewardedAdListener for AdMob mediation")
        this.admobMediationRewardedAd = mediationRewardedAd
        this.admobLoadCallback = loadCallback
        // Only the MAX field is cleared here; admobRewardedAdCallback keeps whatever the last load
        // produced.
        this.maxRewardedAdapterListener = null // Clear MAX specific field
        return this
    }

    // --- Interface callbacks ---
    override fun onRewardedAdDisplayed(extraInfo: Map<String, String>?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdDisplayed")
        // For example, mapOf("placement" to "main") becomes a Bundle holding that one string. A
        // null or empty map yields null, which selects the MAX call without a Bundle.
        val maxBundle = extraInfo?.let {
            if (it.isNotEmpty()) {
                val bundle = Bundle()
                for ((key, value) in it) {
                    bundle.putString(key, value)
                }
                bundle
            } else null
        }
        maxRewardedAdapterListener?.let {
            if (maxBundle != null) it.onRewardedAdDisplayed(maxBundle) else it.onRewardedAdDisplayed()
        }
        // The AdMob side gets an impression, then an opened event, then a video start, all on one
        // display event.
        admobRewardedAdCallback?.reportAdImpression()
        admobRewardedAdCallback?.onAdOpened()
        admobRewardedAdCallback?.onVideoStart()
    }

    /**
     * Same fan-out as the map variant, but MAX always receives the call without a Bundle.
     */
    fun onRewardedAdDisplayed() {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdDisplayed")
        maxRewardedAdapterListener?.onRewardedAdDisplayed()
        admobRewardedAdCallback?.reportAdImpression()
        admobRewardedAdCallback?.onAdOpened()
        admobRewardedAdCallback?.onVideoStart()
    }

    fun onRewardedAdDisplayed(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdDisplayed with bundle")
        maxRewardedAdapterListener?.let {
            if (bundle != null) it.onRewardedAdDisplayed(bundle) else it.onRewardedAdDisplayed()
        }
        admobRewardedAdCallback?.reportAdImpression()
        admobRewardedAdCallback?.onAdOpened()
        admobRewardedAdCallback?.onVideoStart()
    }


    override fun onRewardedAdHidden() {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdHidden")
        maxRewardedAdapterListener?.onRewardedAdHidden()
        // Video complete is reported before closed. If onRewardedAdVideoCompleted already fired,
        // AdMob receives onVideoComplete twice.
        admobRewardedAdCallback?.onVideoComplete()
        admobRewardedAdCallback?.onAdClosed()
    }

    fun onRewardedAdHidden(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdHidden with bundle")
        maxRewardedAdapterListener?.let {
            if (bundle != null) it.onRewardedAdHidden(bundle) else it.onRewardedAdHidden()
        }
        admobRewardedAdCallback?.onVideoComplete()
        admobRewardedAdCallback?.onAdClosed()
    }


    override fun onRewardedAdClicked() {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdClicked")
        maxRewardedAdapterListener?.onRewardedAdClicked()
        admobRewardedAdCallback?.reportAdClicked()
    }

    fun onRewardedAdClicked(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdClicked with bundle")
        maxRewardedAdapterListener?.let {
            if (bundle != null) it.onRewardedAdClicked(bundle) else it.onRewardedAdClicked()
        }
        admobRewardedAdCallback?.reportAdClicked()
    }

    /**
     * Only logged. AdMob's video start is already sent from the display events.
     */
    override fun onRewardedAdVideoStarted() {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdVideoStarted")
    }

    override fun onRewardedAdVideoCompleted() {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdVideoCompleted")
        admobRewardedAdCallback?.onVideoComplete()
    }

    override fun onUserRewarded(reward: Int?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onUserRewarded with amount: $reward")
        // MAX always receives a fixed reward of 1
        val maxReward: MaxReward = object : MaxReward {
            override fun getLabel(): String {
                return ""
            }
            override fun getAmount(): Int {
                return 1
            }
        }
        maxRewardedAdapterListener?.onUserRewarded(maxReward)
        admobRewardedAdCallback?.onUserEarnedReward(RewardItem.DEFAULT_REWARD)
    }

    fun onUserRewarded(rewardAmount: Int, bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onUserRewarded with amount: $rewardAmount and bundle")
        // Unlike the interface variant, the given amount reaches MAX: rewardAmount 10 makes
        // getAmount return 10. AdMob still gets RewardItem.DEFAULT_REWARD.
        val maxReward: MaxReward = object : MaxReward {
            override fun getLabel(): String = ""
            override fun getAmount(): Int = rewardAmount
        }
        maxRewardedAdapterListener?.let {
            if (bundle != null) it.onUserRewarded(maxReward, bundle) else it.onUserRewarded(maxReward)
        }
        admobRewardedAdCallback?.onUserEarnedReward(RewardItem.DEFAULT_REWARD)
    }


    override fun onRewardedAdLoaded(extraInfo: Map<String, String>?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdLoaded")
        val maxBundle = extraInfo?.let {
            if (it.isNotEmpty()) {
                val bundle = Bundle()
                for ((key, value) in it) {
                    bundle.putString(key, value)
                }
                bundle
            } else null
        }
        maxRewardedAdapterListener?.let {
            if (maxBundle != null) it.onRewardedAdLoaded(maxBundle) else it.onRewardedAdLoaded()
        }
        // A local copy lets the mutable property be smart-cast to non-null. Without a bound AdMob
        // ad, onSuccess is skipped and no show callback is created.
        val mediationRewardedAd = admobMediationRewardedAd
        if (mediationRewardedAd != null) {
            // onSuccess returns the callback that all later show, click, reward and hide events
            // use on the AdMob side.
            admobLoadCallback?.let { admobRewardedAdCallback = it.onSuccess(mediationRewardedAd) }
        }
    }

    fun onRewardedAdLoaded() {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdLoaded")
        maxRewardedAdapterListener?.onRewardedAdLoaded()
        val mediationRewardedAd = admobMediationRewardedAd
        if (mediationRewardedAd != null) {
            admobLoadCallback?.let { admobRewardedAdCallback = it.onSuccess(mediationRewardedAd) }
        }
    }

    fun onRewardedAdLoaded(bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdLoaded with bundle")
        maxRewardedAdapterListener?.let {
            if (bundle != null) it.onRewardedAdLoaded(bundle) else it.onRewardedAdLoaded()
        }
        val mediationRewardedAd = admobMediationRewardedAd
        if (mediationRewardedAd != null) {
            admobLoadCallback?.let { admobRewardedAdCallback = it.onSuccess(mediationRewardedAd) }
        }
    }


    /**
     * The same errorCode goes to both sides: wrapped in MaxAdapterError for MAX, and in an AdError
     * with domain "ADMON" for AdMob.
     */
    override fun onRewardedAdLoadFailed(errorCode: Int) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdLoadFailed with errorCode: $errorCode")
        maxRewardedAdapterListener?.onRewardedAdLoadFailed(MaxAdapterError(errorCode))
        admobLoadCallback?.onFailure(AdError(errorCode, "Failed to load rewarded ad", "ADMON"))
    }

    /**
     * The AdMob report goes through the show callback, so it is delivered only after a successful
     * load has set that callback.
     */
    override fun onRewardedAdDisplayFailed(errorCode: Int) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdDisplayFailed with errorCode: $errorCode")
        maxRewardedAdapterListener?.onRewardedAdDisplayFailed(MaxAdapterError(errorCode))
        admobRewardedAdCallback?.onAdFailedToShow(AdError(errorCode, "Failed to show rewarded ad", "ADMON"))
    }

    /**
     * Uses the Bundle overload of the MAX failure call when a Bundle is given, otherwise the plain
     * one; AdMob handling matches the interface variant.
     */
    fun onRewardedAdDisplayFailed(errorCode: Int, bundle: Bundle?) {
        Logger.d("customAdapter: ", "ECA: Rewarded: onRewardedAdDisplayFailed with errorCode: $errorCode and bundle")
        maxRewardedAdapterListener?.let {
            if (bundle != null) it.onRewardedAdDisplayFailed(MaxAdapterError(errorCode), bundle) else it.onRewardedAdDisplayFailed(MaxAdapterError(errorCode))
        }
        admobRewardedAdCallback?.onAdFailedToShow(AdError(errorCode, "Failed to show rewarded ad", "ADMON"))
    }
}
