/*
 * Lists the browser events a view model reacts to: readiness, closing, back and forward
 * navigation, sharing, permission answers and captured images, along with the id, presenter and
 * teardown calls inherited from ResultCallbacks and ViewCallbacks.
 */
package app.browser;

import java.util.ArrayList;

import app.core.PermissionResult;
import app.core2.ResultCallbacks;
import app.core2.ViewCallbacks;

import org.jetbrains.annotations.NotNull;

public interface BrowserEvents extends ResultCallbacks, ViewCallbacks {

    void onBrowserReady();

    void onClose();

    void onNavigateForwardPressed();

    void onNavigateBackPressed();

    void onBackButtonPressed();

    void onSharePressed();

    void permissionResponse(@NotNull ArrayList<PermissionResult> permissionRequests, int permissionId);

    @Override
    void imageCaptured(String uri);

    @Override
    String getViewModelId();

    @Override
    void setPresenter(Object presenter);

    @Override
    void setViewModelId(String viewModelId);

    @Override
    void destroy();
}
