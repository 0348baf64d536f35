/*
 * Runnable that passes a stored ad load request to one of three ad loaders, picking the loader by
 * an integer type fixed in the constructor, so the load can run later on whatever thread executes
 * the task.
 */
package ads;

import com.ironsource.yk;
import com.unity3d.ironsourceads.banner.BannerAdLoader;
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoader;
import com.unity3d.ironsourceads.rewarded.RewardedAdLoader;

public final class AdLoaderTask implements Runnable {
   public final yk loadRequest;

   @Override
   public void run() {
      yk ykArg = this.loadRequest;

      // Type 0 goes to the banner loader and 1 to the interstitial loader; any other value,
      // including negatives, falls through to the rewarded loader.
      switch (this.adType) {
         case 0:
            BannerAdLoader.b(ykArg);
            break;
         case 1:
            InterstitialAdLoader.b(ykArg);
            break;
         default:
            RewardedAdLoader.b(ykArg);
            break;
      }
   }

   public final int adType;

   public AdLoaderTask(yk ykArg, int adType) {
      this.adType = adType;
      this.loadRequest = ykArg;
   }
}
