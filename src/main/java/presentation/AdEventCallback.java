/*
 * Callback interface through which ad display events reach the host, each one keyed by placement
 * name. It covers showing an ad or its required info, reporting that no ad is available, the
 * start, cancel and finish of playback, display errors, and a reward given as a name and an
 * integer amount.
 */
package presentation;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;

public interface AdEventCallback {
   @RetainMethodSignature
   void onDisplayAd(@NotNull String placementName, @NotNull String adId, @NotNull String details);

   @RetainMethodSignature
   void showRequiredInfo(@NotNull String placementName, @NotNull String requiredInfo);

   @RetainMethodSignature
   void showNoAd(@NotNull String placementName);

   @RetainMethodSignature
   void adStarted(@NotNull String placementName);

   @RetainMethodSignature
   void adCanceled(@NotNull String placementName);

   @RetainMethodSignature
   void adFinished(@NotNull String placementName);

   @RetainMethodSignature
   void adDisplayError(@NotNull String placementName, @NotNull String errorMessage);

   @RetainMethodSignature
   void adRewarded(@NotNull String placementName, @NotNull String rewardName, int rewardValue);
}
