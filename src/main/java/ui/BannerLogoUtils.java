/*
 * Cancels the pending logo download of the UCImageView with the given ID inside a layout; if no
 * view has that ID, nothing happens.
 */
package ui;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.usercentrics.sdk.ui.components.UCImageView;

import org.jetbrains.annotations.NotNull;

public abstract class BannerLogoUtils {
   public static final void cancelLogoDownload(@NotNull LinearLayoutCompat layout, int layoutId) {
      UCImageView imageView = (UCImageView) layout.findViewById(layoutId);
      if (imageView != null) {
         imageView.cancelJob();
      }

   }
}
