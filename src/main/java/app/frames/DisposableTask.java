/*
 * Disposable handle whose behaviour depends on kind. Kind 0 removes a runnable from a
 * HandlerDispatcher's handler. Any other kind detaches a listener function from the shared
 * per-path file-observer registry and stops the observer once it has no listeners left.
 */
package app.frames;

import androidx.datastore.core.MulticastFileObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import coroutines.DisposableHandle;

/* Kind 0 cancels a posted runnable; any other kind unregisters a file-observer callback. */
public final class DisposableTask implements DisposableHandle {

  public final int kind;
  public final Object first;
  public final Object second;

  public DisposableTask(int kind, Object first, Object second) {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public final void dispose() {
    switch (this.kind) {
      case 0:
        HandlerDispatcher dispatcher = (HandlerDispatcher) this.first;
        Runnable runnable = (Runnable) this.second;
        dispatcher.handler.removeCallbacks(runnable);
        return;
      default:
        String path = (String) this.first;
        Function1 onEvent = (Function1) this.second;
        // Holding MulticastFileObserver.d keeps the map lookup, listener removal and map cleanup
        // from interleaving with other code that locks the same object.
        synchronized (MulticastFileObserver.d) {
          MulticastFileObserver.Companion companion = MulticastFileObserver.c;
          MulticastFileObserver multicastFileObserver = (MulticastFileObserver)
              companion.getFileObservers$datastore_core_release().get(path);
          // The lookup is null when the path was never registered or was already cleaned up, so
          // disposing twice does nothing.
          if (multicastFileObserver != null) {
            multicastFileObserver.b.remove(onEvent);
            // When the last listener goes, the map entry is dropped and watching stops, so no
            // observer keeps watching a path with no listeners.
            if (multicastFileObserver.b.isEmpty()) {
              companion.getFileObservers$datastore_core_release().remove(path);
              multicastFileObserver.stopWatching();
            }
          }
          Unit unit = Unit.INSTANCE;
        }
        return;
    }
  }
}
