/*
 * Pairs an optional interstitial listener with a mutable bid id. On video completion it forwards
 * the event to the wrapped listener, then records a completed-video event for the same bid id
 * through the shared tracker.
 */
package ads.amazon;

import android.view.View;

import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdVideoListener;

import adtracking.AdEventTracker;

import adevents.AdEventBuilder;

import org.jetbrains.annotations.Nullable;

public class InterstitialListenerWrapper extends AdListenerBase implements DTBAdInterstitialListener {
   @Nullable
   public String bidId;
   @Nullable
   public final DTBAdInterstitialListener listener;

   public InterstitialListenerWrapper(@Nullable String bidId, @Nullable DTBAdInterstitialListener listener) {
      super(bidId, listener);
      this.bidId = bidId;
      this.listener = listener;
   }

   @Nullable
   @Override
   public String getBidId() {
      return this.bidId;
   }

   @Nullable
   @Override
   public DTBAdInterstitialListener getListener() {
      return this.listener;
   }

   @Override
   public void onVideoCompleted(@Nullable View view) {
      // The timestamp is taken before the delegate runs, so time spent in the wrapped listener
      // does not shift the recorded completion time.
      long completedAt = System.currentTimeMillis();
      DTBAdVideoListener videoListener = this.getListener();
      if (videoListener != null) {
         videoListener.onVideoCompleted(view);
      }

      // This runs even when no listener is wrapped, so the tracking event does not depend on a
      // delegate being present.
      AdEventTracker.INSTANCE.adEvent(this.getBidId(), new AdEventBuilder().withBidId(this.getBidId()).withVideoCompletedEvent(completedAt));
   }

   @Override
   public void setBidId(@Nullable String bidId) {
      this.bidId = bidId;
   }
}
