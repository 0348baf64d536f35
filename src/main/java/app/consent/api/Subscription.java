/*
 * Handle that wraps an action given at construction; each call to disconnect runs that action
 * again.
 */
package app.consent.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class Subscription {
    public final Function0 onDisconnect;

    public Subscription(@NotNull Function0<Unit> onDisconnect) {
        this.onDisconnect = onDisconnect;
    }

    public final void disconnect() {
        this.onDisconnect.invoke();
    }
}
