/*
 * Contract for turning a consent request into a result and for telling whether a named SDK is
 * supported.
 */
package app.consent;

import org.jetbrains.annotations.NotNull;

import app.consent.data.ConsentRequest;
import app.consent.data.ConsentResult;

public interface ConsentProvider {

    @NotNull
    public ConsentResult applyConsents(@NotNull ConsentRequest request);

    public boolean isSDKSupported(@NotNull String sdkName);
}
