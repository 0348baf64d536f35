/*
 * Bundles an AppContext, ImageRepository, UiComponents and a listener list with an o0_2 scope, and
 * satisfies o0_2 by forwarding getCoroutineContext to that scope. All five references are set once
 * in the constructor and are read by callers through public final fields.
 */
package app.draratix.presenter;

import java.util.List;

import kotlin.coroutines.CoroutineContext;
import presentation.AppContext;
import ad.forms.UiComponents;
import app.core.ImageRepository;
import zm.o0_2;

public final class CoroutineScopeHolder implements o0_2 {

    public final AppContext host;
    public final ImageRepository store;
    public final UiComponents session;
    public final List listeners;
    public final o0_2 delegate;

    public CoroutineScopeHolder(
            AppContext activity,
            ImageRepository repository,
            UiComponents removalInfo,
            List lifeCycleListeners,
            o0_2 scope
    ) {
        // Each argument is checked in turn. The fields are assigned only when none is null; any
        // null falls through to throw null, which raises NullPointerException.
        if (activity != null) {
            if (repository != null) {
                if (removalInfo != null) {
                    if (lifeCycleListeners != null) {
                        if (scope != null) {
                            this.host = activity;
                            this.store = repository;
                            this.session = removalInfo;
                            this.listeners = lifeCycleListeners;
                            this.delegate = scope;
                            return;
                        }
                    }
                }
            }
        }

        throw null;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // The holder has no context of its own, so coroutines on it run in whatever context the
        // delegate supplies.
        return this.delegate.getCoroutineContext();
    }
}
