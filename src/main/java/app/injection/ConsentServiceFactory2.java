/*
 * Contract for building a ConsentService from Usercentrics options and an Android Context that may
 * be null.
 */
package app.injection;

import android.content.Context;

import com.usercentrics.sdk.UsercentricsOptions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConsentServiceFactory2 {
    @NotNull
    ConsentService provide(@NotNull UsercentricsOptions options, @Nullable Context context);
}
