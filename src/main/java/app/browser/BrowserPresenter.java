/*
 * Holds one browser view model's state and forwards its events, lifecycle events and coroutine
 * context to the objects passed in. BrowserController creates it without a view, fills in context
 * and navigationController, and launches the browser activity; release later finishes that
 * activity and drops the references. Forward, back and share presses pass through a one-shot
 * actionTaken guard before they reach events. Construction installs a BrowserCommandDispatcher as
 * presenter and registers with the SDK controller as a listener.
 */
package app.browser;

import android.content.Context;

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity;

import java.util.ArrayList;

import kotlin.coroutines.CoroutineContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.bridge.JsBridge;
import app.core.PermissionResult;
import app.core2.SdkController;
import app.core2.SdkHolder;
import app.core2.SdkListener;
import app.lifecycle.LifecycleEventSink;
import presentation.ViewModelHolder;
import presentation.ViewModelPresenter;
import zm.CoroutineScope;

public final class BrowserPresenter implements CoroutineScope, LifecycleEventSink, PresenterBase, BrowserEvents, SdkListener, ViewModelHolder {

    @NotNull
    public final BrowserEvents events;

    @NotNull
    public final CoroutineScope scope;

    @NotNull
    public final LifecycleEventSink lifecycleEventSink;

    /**
     * When set, this must be a DraraTixBrowserActivity, since initViews and release cast it.
     */
    public BrowserView view;
    public Context context;
    public NavigationController navigationController;
    /**
     * Once a forward, back or share press has gone through, further presses of those three are
     * dropped while this stays true.
     */
    public boolean actionTaken;

    public BrowserPresenter(@Nullable BrowserView browserView,
                            @NotNull String viewModelId,
                            @NotNull JsBridge jsBridge,
                            @NotNull CoroutineScope scope,
                            @NotNull ViewModelPresenter viewModelPresenter,
                            @NotNull LifecycleEventSink lifecycleEventSink,
                            @NotNull BrowserEvents events) {
        this.view = browserView;
        this.events = events;
        this.scope = scope;
        this.lifecycleEventSink = lifecycleEventSink;

        // The dispatcher receives this object in both roles and is installed on events through
        // setPresenter, so with a BrowserEventBridge it reaches the ViewModelPresenter.
        BrowserCommandDispatcher browserCommandDispatcher = new BrowserCommandDispatcher(this, this);
        this.setPresenter(browserCommandDispatcher);

        // Registration happens only when the SDK controller exists; without it, this presenter
        // gets no SdkListener calls.
        SdkController sdkController = SdkHolder.getComponent().getSdkController();
        if (sdkController != null) {
            sdkController.addListener(this);
        }

        // With a null view, as BrowserController passes, this does nothing.
        initViews();
    }

    /**
     * Resets the bars so back and forward are disabled, the title is empty and close is enabled.
     * view must be a DraraTixBrowserActivity, or the cast throws.
     */
    public void initViews() {
        if (view != null) {
            ((DraraTixBrowserActivity) view).n.navigationBar.backButton.setEnabled(false);
        }
        if (view != null) {
            ((DraraTixBrowserActivity) view).n.navigationBar.forwardButton.setEnabled(false);
        }
        if (view != null) {
            ((DraraTixBrowserActivity) view).n.toolbar.title.setText("");
        }
        if (view != null) {
            ((DraraTixBrowserActivity) view).n.toolbar.closeButton.setEnabled(true);
        }
    }

    @Override
    public void release() {
        BrowserView view = this.view;
        // The activity's o and q references are cleared first, and then the activity is finished.
        if (view != null)
        ((DraraTixBrowserActivity)view).o = null;
        BrowserView view2 = this.view;
        if( view2 != null)
        ((DraraTixBrowserActivity)view2).q = null;

        BrowserView view3 = this.view;
        if (view3 != null) {
            ((DraraTixBrowserActivity)view3).finish();
        }

        // Events are destroyed after the activity finishes; then view, navigationController and
        // context are nulled, so this object no longer holds the activity or context.
        events.destroy();
        this.view = null;
        navigationController = null;
        context = null;
    }

    @Override
    public void onBrowserReady() {
        events.onBrowserReady();
    }

    @Override
    public void onClose() {
        events.onClose();
    }

    @Override
    public void onNavigateForwardPressed() {
        if (actionTaken) return;
        actionTaken = true;
        events.onNavigateForwardPressed();
    }

    @Override
    public void onNavigateBackPressed() {
        if (actionTaken) return;
        actionTaken = true;
        events.onNavigateBackPressed();
    }

    @Override
    public void onBackButtonPressed() {
        // The back button and close are not guarded by actionTaken and can fire repeatedly.
        events.onBackButtonPressed();
    }

    @Override
    public void onSharePressed() {
        if (actionTaken) return;
        actionTaken = true;
        events.onSharePressed();
    }

    @Override
    public void setViewModelId(String viewModelId) {
    }

    @Override
    public String getViewModelId() {
        return events.getViewModelId();
    }

    @Override
    public void permissionResponse(@NotNull ArrayList<PermissionResult> permissionRequests, int permissionId) {
        events.permissionResponse(permissionRequests, permissionId);
    }

    @Override
    public void imageCaptured(String uri) {
        events.imageCaptured(uri);
    }

    @Override
    public void setPresenter(Object presenter) {
        events.setPresenter(presenter);
    }

    @Override
    public void destroy() {
        events.destroy();
    }

    @Override
    public void dispatchLifecycleEvent(@NotNull String eventName) {
        lifecycleEventSink.dispatchLifecycleEvent(eventName);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Coroutines launched on this presenter run in the scope passed to the constructor, which
        // BrowserController takes from the registry.
        return scope.getCoroutineContext();
    }
}
