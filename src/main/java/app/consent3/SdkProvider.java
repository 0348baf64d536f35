package app.consent3;

import android.content.Context;

import com.usercentrics.sdk.UsercentricsOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import injection.SdkAdapter;

/**
 * Produces a ReadyStatusResult from an SdkAdapter and UsercentricsOptions; the Context may be
 * null, so implementations must work without one.
 */
public interface SdkProvider {
    @NotNull
    ReadyStatusResult provide(@NotNull SdkAdapter adapter, @NotNull UsercentricsOptions
            options, @Nullable Context context);
}
