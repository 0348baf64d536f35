/*
 * Binds one JavaScript view model, identified by its id, to native objects through a script
 * bridge. Presenters are registered as global JS objects and attached by evaluating
 * ViewModelController calls; events and method calls are sent the same way, as generated script
 * strings. destroy removes the presenter global and, when a remove function was given, asks JS to
 * drop the view model.
 */
package presentation;

import com.koushikdutta.quack.JavaScriptObject;
import com.koushikdutta.quack.QuackContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import coroutine.CoroutineScope;
import jsbridge.BridgeHost;
import jsbridge.JsBridge;

public final class ViewModelBinding implements ViewModelPresenter {
   /**
    * Name of a JS function that destroy calls with the quoted id; null skips that call.
    */
   public final String removeFunctionName;
   public final JsBridge context;
   @NotNull
   public String viewModelId;
   /**
    * Global JS name of the last registered presenter; it is empty until a setter runs, and destroy
    * clears whatever name it holds.
    */
   @NotNull
   public String presenterName;
 
   @Override
   @NotNull
   public String getViewModelId() {
      return this.viewModelId;
   }

   @Override
   public void setViewModelId(@NotNull String viewModelId) {
      this.viewModelId = viewModelId;
   }

   @Override
   public void setPresenter2(@NotNull CoroutineScope presenter) {
      // The global name depends only on the presenter's hashCode, so hash 42 gives
      // DraraTixNative42; registration must come before the script that refers to that name.
      this.presenterName = "DraraTixNative" + presenter.hashCode();
      BridgeHost bridge = (BridgeHost) this.context;
      bridge.registerObject(this.presenterName, presenter);
      // The id passes through JSONObject.quote so that quotes and backslashes in it stay inside a
      // valid JS string literal, while the presenter name is inserted bare as an identifier.
      String script = ("ViewModelController.getViewModel(" + JSONObject.quote(this.viewModelId) + ").setPresenter(" + this.presenterName + ");");
      bridge.evaluate(script);
   }

   @Override
   public void setWebViewPresenter2(@NotNull Object presenter) {
      this.presenterName = "DraraTixNative" + presenter.hashCode();
      BridgeHost bridge = (BridgeHost) this.context;
      bridge.registerObject(this.presenterName, presenter);
      String script = ("ViewModelController.getViewModel(" + JSONObject.quote(this.viewModelId) + ").setWebViewPresenter(" + this.presenterName + ");");
      bridge.evaluate(script);
   }

   @Override
   public void destroy() {
      // The global is set to null first so JS can no longer reach the native presenter, and then
      // the controller is asked to remove the view model; without a live QuackContext only the
      // second step runs.
      String presenter = this.presenterName;
      BridgeHost bridge = (BridgeHost) this.context;
      QuackContext c = bridge.quackContext;
      if (c != null) {
         JavaScriptObject jso = c.getGlobalObject();
         if(jso != null) {
            jso.set(presenter, null);
         }
      }
      String removeFunction = this.removeFunctionName;
      if (removeFunction != null) {
         bridge.evaluate(removeFunction + "(" + JSONObject.quote(this.viewModelId) + ");");
      }
   }

   @Override
   @Nullable
   public Object publishEvent(@NotNull String event, @Nullable Map payload) {
      // drop entries whose value is null
      Map filtered;
      // For example, payload {a=1, b=null} becomes data [{"a":1}], an empty map becomes [{}], and
      // a null payload becomes [] with no object inside.
      if (payload != null) {
         filtered = new LinkedHashMap<>();
         for (Map.Entry entry : (Set<Map.Entry>) payload.entrySet()) {
            if (entry.getValue() != null) {
               filtered.put(entry.getKey(), entry.getValue());
            }
         }
      } else {
         filtered = null;
      }

      String data = filtered != null ? (new JSONArray()).put(new JSONObject(filtered)).toString() : "[]";// format ([{<Key>:<Value>,<Key>:<Value>, ...}])
      // The resulting script reads like ViewModelController.publishEvent("id", "event", [...]);
      // and its evaluated value is returned unchanged.
      String script = ("ViewModelController.publishEvent(" + JSONObject.quote(this.viewModelId) + ", " + JSONObject.quote(event) + ", " + data + ");");
      BridgeHost bridge = (BridgeHost) this.context;
      return bridge.evaluate(script);
   }

   @Override
   @Nullable
   public Object callViewModel(@NotNull String methodName) {
      BridgeHost bridge = (BridgeHost) this.context;
      // methodName is appended unquoted after a dot, so it must carry its own call syntax: passing
      // close() runs a method, while passing close only reads the property.
      String script = ("ViewModelController.getViewModel(" + JSONObject.quote(this.viewModelId) + ")." + methodName + ";");
      return bridge.evaluate(script);
   }

   public ViewModelBinding(@NotNull JsBridge context, @NotNull String viewModelId, @Nullable String removeFunctionName) {
      super();
      this.context = context;
      this.viewModelId = viewModelId;
      this.removeFunctionName = removeFunctionName;
      this.presenterName = "";
   }
}
