/*
 * Holds a script bridge, a presenter scope and an insertion-ordered map of view models that starts
 * empty; the constructor only stores these values and starts nothing.
 */
package presentation;

import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

import coroutine.CoroutineScope;
import jsbridge.JsBridge;

public final class ViewModelRegistryImpl implements ViewModelRegistry {
   public final JsBridge context;
   public final LinkedHashMap viewModels;
   public final CoroutineScope presenter;

   public ViewModelRegistryImpl(@NotNull JsBridge context, @NotNull CoroutineScope presenter) {
      super();
      this.context = context;
      this.presenter = presenter;
      new LinkedHashMap<>();
      this.viewModels = new LinkedHashMap();
   }
}
