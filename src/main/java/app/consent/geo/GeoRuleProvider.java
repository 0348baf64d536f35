/*
 * Declares one lookup that resolves a SessionGeoRule for a string, returned directly or delivered
 * through the Continuation, and may throw UsercentricsException.
 */
package app.consent.geo;

import com.usercentrics.sdk.errors.UsercentricsException;
import com.usercentrics.sdk.v2.ruleset.data.SessionGeoRule;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GeoRuleProvider {

    @Nullable
    public Object getActiveSettingsId(@NotNull final String string, @NotNull final Continuation<? super SessionGeoRule> continuation) throws UsercentricsException;

}
