package velvinix;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

// Preload callback - doesn't need to do anything
public final class NoOpImageCallback implements RemoteImageCache.ImageCallback {
    /**
     * Both methods ignore their arguments; preloading relies only on getImage caching the result.
     */
    @Override
    public void onSuccess(@Nullable Bitmap bitmap) {}
    @Override
    public void onFailure(@Nullable String reason) {}
}
