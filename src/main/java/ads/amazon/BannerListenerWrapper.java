/*
 * Pairs an optional banner listener with a bid id and exposes both through overrides so the base
 * class can read them. The listener is fixed at construction, while the bid id can be replaced
 * later through setBidId.
 */
package ads.amazon;

import com.amazon.device.ads.DTBAdBannerListener;

import org.jetbrains.annotations.Nullable;

public final class BannerListenerWrapper extends AdListenerBase implements DTBAdBannerListener {
   @Nullable
   public String bidId;
   @Nullable
   public final DTBAdBannerListener listener;

   public BannerListenerWrapper(@Nullable String bidId, @Nullable DTBAdBannerListener listener) {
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
   public DTBAdBannerListener getListener() {
      return this.listener;
   }

   @Override
   public void setBidId(@Nullable String bidId) {
      this.bidId = bidId;
   }
}
