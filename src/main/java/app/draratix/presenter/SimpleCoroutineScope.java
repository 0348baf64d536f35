/*
 * Pairs an AppContext and UiComponents with an o0_2 scope and reuses that scope's coroutine
 * context as its own.
 */
package app.draratix.presenter;

import kotlin.coroutines.CoroutineContext;
import presentation.AppContext;
import ad.forms.UiComponents;
import zm.o0_2;

public final class SimpleCoroutineScope implements o0_2 {

    public final AppContext host;
    public final UiComponents store;
    public final o0_2 delegate;

    public SimpleCoroutineScope(
            AppContext context,
            UiComponents components,
            o0_2 scope
    ) {
        // Any null argument skips the assignments and reaches throw null, a NullPointerException.
        if (context != null) {
            if (components != null) {
                if (scope != null) {
                    this.host = context;
                    this.store = components;
                    this.delegate = scope;
                    return;
                }
            }
        }

        throw null;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.delegate.getCoroutineContext();
    }
}
