package app.consent3;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one static SdkProvider that starts as a fresh DefaultSdkProvider when the class loads;
 * setUsercentricsProvider replaces it, and every later getUsercentricsProvider call returns the
 * replacement.
 */
public abstract class ProviderRegistry {
    public static SdkProvider provider;

    @NotNull
    public static final SdkProvider getUsercentricsProvider() {
        return provider;
    }

    public static final void setUsercentricsProvider(@NotNull SdkProvider provider) {
        ProviderRegistry.provider = provider;
    }

    @NotNull
    public static final DefaultSdkProvider defaultSDKProvider() {
        return new DefaultSdkProvider();
    }

    static {
        provider = defaultSDKProvider();
    }
}
