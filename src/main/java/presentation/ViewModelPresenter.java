/*
 * Extends the id holder with the calls a native side makes on a JS view model: attaching a
 * presenter or a web view presenter, publishing events with an optional payload, calling a method,
 * and tearing down, where the results of publishing and calling may be null.
 */
package presentation;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlinx.coroutines.CoroutineScope;

public interface ViewModelPresenter extends ViewModelHolder {
   void setPresenter2(@NotNull CoroutineScope presenter);

   void setWebViewPresenter2(@NotNull Object presenter);

   void destroy();

   @Nullable
   Object publishEvent(@NotNull String event, @Nullable Map payload);

   @Nullable
   Object callViewModel(@NotNull String methodName);
}
