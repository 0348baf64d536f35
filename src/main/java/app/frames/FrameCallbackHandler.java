/*
 * Choreographer frame callback that finishes a suspended wait: on each frame it resumes the stored
 * continuation with the frame time, boxed as a Long, using the main dispatcher.
 */
package app.frames;

import android.view.Choreographer;

import coroutines.CancellableContinuation;
import coroutines.Dispatchers;
import coroutines.MainDispatcher;

/* Resumes the waiting continuation with the frame time on the main dispatcher. */
public final class FrameCallbackHandler implements Choreographer.FrameCallback {

  public final CancellableContinuation continuation;

  public FrameCallbackHandler(CancellableContinuation continuation) {
    this.continuation = continuation;
  }

  @Override
  public final void doFrame(long frameTimeNanos) {
    MainDispatcher dispatcher = Dispatchers.getMain();
    // The nanosecond frame timestamp is handed over unchanged as the continuation's result.
    this.continuation.resumeUndispatched(dispatcher, Long.valueOf(frameTimeNanos));
  }

}
