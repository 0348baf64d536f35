/*
 * Holds a single shared StoreKey, created by name, used for baggage.
 */
package baggage;

import contextimpl.StoreKey;

public abstract class BaggageKeys {

    public static final StoreKey BAGGAGE_KEY =
            StoreKey.named("opentelemetry-baggage-key");
}
