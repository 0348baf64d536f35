/*
 * Presents a ViewModelPresenter and a CoroutineScope as one object: each presenter call goes
 * straight to delegate, the coroutine context comes from scope, and lifecycle events become a
 * presenter event.
 */
package app.lifecycle;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.CoroutineContext;

import presentation.ViewModelPresenter;

import zm.CoroutineScope;

public final class LifecycleDelegate implements LifecycleEventSink, ViewModelPresenter, CoroutineScope {
    public final ViewModelPresenter delegate;
    public final CoroutineScope scope;

    public LifecycleDelegate(ViewModelPresenter delegate, CoroutineScope scope) {
        this.delegate = delegate;
        this.scope = scope;
    }

    @Override
    public Object publishEvent(String eventName, Map params) {
        return this.delegate.publishEvent(eventName, params);
    }

    @Override
    public void setViewModelId(String id) {
        this.delegate.setViewModelId(id);
    }

    @Override
    public Object callViewModel(String eventName) {
        return this.delegate.callViewModel(eventName);
    }

    @Override
    public void destroy() {
        this.delegate.destroy();
    }

    @Override
    public void dispatchLifecycleEvent(String eventName) {
        // A lifecycle event becomes publishEvent with the name "onLifecycleEvent" and a one-entry
        // map, so "onResume" is sent as {"event": "onResume"}; the return value is dropped.
        this.delegate.publishEvent("onLifecycleEvent", MapsKt.mapOf(TuplesKt.to("event", eventName)));
    }

    @Override // zm.CoroutineScope
    public CoroutineContext getCoroutineContext() {
        // Read from scope on every call, so the context always reflects that scope rather than
        // anything stored here.
        return this.scope.getCoroutineContext();
    }

    @Override
    public String getViewModelId() {
        return this.delegate.getViewModelId();
    }

    @Override
    public void setPresenter(CoroutineScope presenter) {
        this.delegate.setPresenter(presenter);
    }

    @Override
    public void setWebViewPresenter(Object webViewPresenter) {
        this.delegate.setWebViewPresenter(webViewPresenter);
    }
}
