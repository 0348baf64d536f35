/*
 * Declares the preload operations: two that take only an id and two that take an id plus image
 * sizing arguments. Every method is tagged @RetainMethodSignature.
 */
package app.preload;

import com.draratix.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PreloadOperations {


    @RetainMethodSignature
    void removeInstance(@NotNull String bridgeId);


    @RetainMethodSignature
    void storeInstance(@NotNull String bridgeId);


    @RetainMethodSignature
    void preloadPortraitImage(@NotNull String bridgeId,
                              int parent,
                              int expectedFill,
                              @Nullable Boolean refId);


    @RetainMethodSignature
    void preloadUIImage(@NotNull String bridgeId,
                        int position,
                        int baseMaxWidthPx,
                        @Nullable Float strictMaxWidth,
                        @Nullable Boolean useCache,
                        @Nullable Integer maxCacheWidth,
                        @Nullable Integer maxCacheHeight);
}
