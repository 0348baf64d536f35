/*
 * Restates all four PreloadOperations methods, each carrying @RetainMethodSignature, so a class
 * implementing this interface also implements PreloadOperations with the same signatures.
 */
package app.preload;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PreloadBridge extends PreloadOperations {

    @Override
    @RetainMethodSignature
    void preloadUIImage(@NotNull String bridgeId,
                        int position,
                        int baseMaxWidthPx,
                        @Nullable Float strictMaxWidth,
                        @Nullable Boolean useCache,
                        @Nullable Integer maxCacheWidth,
                        @Nullable Integer maxCacheHeight);

    /**
     * Here the last Boolean is named useCache, while PreloadOperations names it refId. Java
     * matches overrides by parameter types only, so the differing name does not affect which
     * method is overridden.
     */
    @Override
    @RetainMethodSignature
    void preloadPortraitImage(@NotNull String bridgeId,
                              int parent,
                              int expectedFill,
                              @Nullable Boolean useCache);

    @Override
    @RetainMethodSignature
    void storeInstance(@NotNull String key);

    @Override
    @RetainMethodSignature
    void removeInstance(@NotNull String key);

}
