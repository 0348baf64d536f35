/*
 * Static helpers that build ViewModelBinding instances set up to remove their view model through
 * ViewModelController.removeViewModel on destroy. createViewModel and createDefaultViewModel build
 * identical bindings, while bindBannerViewModel first asks JS for the id to bind.
 */
package presentation;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import jsbridge.BridgeHost;
import jsbridge.JsBridge;

public abstract class ViewModelFactory {
   @NotNull
   public static final ViewModelBinding createViewModel(@NotNull JsBridge context, @NotNull String viewModelId) {
      return new ViewModelBinding(context, viewModelId, "ViewModelController.removeViewModel");
   }

   @NotNull
   public static final ViewModelBinding createDefaultViewModel(@NotNull JsBridge context, @NotNull String viewModelId) {
      return new ViewModelBinding(context, viewModelId, "ViewModelController.removeViewModel");
   }

   @NotNull
   public static final ViewModelBinding bindBannerViewModel(@NotNull JsBridge jsBridge, @NotNull String viewModelId) {
      // The JS controller returns the id of the bound banner view model; a null result becomes an
      // empty id instead of failing, so a binding is still created.
      String script = ("HYPRPresentationController.bindBannerViewModel(" + JSONObject.quote(viewModelId) + ");");
      BridgeHost bridge = (BridgeHost) jsBridge;
      String viewModelIdFromJS = (String) bridge.evaluate(script);
      String boundViewModelId = viewModelIdFromJS != null ? viewModelIdFromJS : "";
      return createViewModel(bridge, boundViewModelId);
   }
}
