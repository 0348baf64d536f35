/*
 * Turns browser events into named messages on a ViewModelPresenter by calling publishEvent with an
 * event name and an optional payload map. Plain UI events such as onClose or onSharePressed carry
 * no payload, while permissionResponse and imageCaptured build a map first. destroy, setPresenter
 * and getViewModelId are delegated straight to the presenter, so the id always comes from it.
 */
package app.browser;

import com.draratix.android.sdk.utility.DraraTixLog;

import java.util.ArrayList;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import app.core.PermissionResult;
import presentation.ViewModelPresenter;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import zm.CoroutineScope;

public final class BrowserEventBridge implements BrowserEvents {

    public final ViewModelPresenter viewModelPresenter;

    public BrowserEventBridge(@NotNull ViewModelPresenter viewModelPresenter) {
        this.viewModelPresenter = viewModelPresenter;
    }

    @Override
    public void onBrowserReady() {
        viewModelPresenter.publishEvent("onBrowserReady", null);
    }

    @Override
    public void onClose() {
        viewModelPresenter.publishEvent("onClose", null);
    }

    @Override
    public void onBackButtonPressed() {
        viewModelPresenter.publishEvent("onBackButtonPressed", null);
    }

    @Override
    public void onNavigateBackPressed() {
        viewModelPresenter.publishEvent("onNavigateBackPressed", null);
    }

    @Override
    public void onNavigateForwardPressed() {
        viewModelPresenter.publishEvent("onNavigateForwardPressed", null);
    }

    @Override
    public void onSharePressed() {
        viewModelPresenter.publishEvent("onSharePressed", null);
    }

    @Override
    public void permissionResponse(@NotNull ArrayList<PermissionResult> permissionRequests, int permissionId) {
        try {
            DraraTixLog.d("permissionResponse - " + permissionId);

            // Each result becomes one JSON object; two results, for instance, give a list of two
            // objects with permission and granted under permissions, with permissionId beside it.
            ArrayList<JSONObject> permissions = new ArrayList<>(CollectionsKt.i(permissionRequests));
            for (PermissionResult response : permissionRequests) {
                // The keys permission and granted mirror the PermissionResult fields.
                JSONObject permissionJson = new JSONObject()
                        .put("permission", response.permission)
                        .put("granted", response.granted);

                permissions.add(permissionJson);
            }
            Map map = MapsKt.mapOf(
                    TuplesKt.to("permissions", permissions),
                    TuplesKt.to("permissionId", permissionId)
            );

            viewModelPresenter.publishEvent("permissionResponse", map);
        } catch (Throwable throwable) {
            // JSONObject.put can throw the checked JSONException; it is rethrown unchanged rather
            // than wrapped.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void imageCaptured(String uri) {
        // A null uri is published as an empty string, so the url key is always present.
        String json = uri == null ? "" : uri;

        Map map = MapsKt.mapOf(
                TuplesKt.to("url", json)
        );

        viewModelPresenter.publishEvent("imageCaptured", map);
    }

    @Override
    public void destroy() {
        viewModelPresenter.destroy();
    }

    @Override
    public void setPresenter(Object presenter) {
        // The argument must be a CoroutineScope, or the cast throws ClassCastException.
        viewModelPresenter.setPresenter((CoroutineScope) presenter);
    }

    @Override
    public void setViewModelId(String viewModelId) {
    }

    @Override
    public String getViewModelId() {
        return viewModelPresenter.getViewModelId();
    }

    // Rethrows a checked exception (such as JSONException) unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
