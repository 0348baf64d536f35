/*
 * Factory that builds a new ServiceContainer on every provide call and passes the options and the
 * possibly null Context straight through, so no instance is cached or shared.
 */
package app.injection;

import android.content.Context;

import com.usercentrics.sdk.UsercentricsOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UsercentricsConsentServiceFactory implements ConsentServiceFactory2 {
    @Override
    @NotNull
    public ConsentService provide(@NotNull UsercentricsOptions options, @Nullable Context context) {
        return new ServiceContainer(options, context);
    }
}
