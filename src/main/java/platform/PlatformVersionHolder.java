/*
 * Gives lazy, computed-once access to the PlatformVersion produced by PlatformVersionProvider.
 */
package platform;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

public abstract class PlatformVersionHolder {

    /**
     * LazyKt.lazy without a mode argument is synchronized, so the provider runs at most once even
     * when first calls race.
     */
    public static final Lazy lazyPlatformVersion = LazyKt.lazy(PlatformVersionProvider.INSTANCE);

    @NotNull
    public static final PlatformVersion getPlatformVersion() {
        return (PlatformVersion) lazyPlatformVersion.getValue();
    }
}
