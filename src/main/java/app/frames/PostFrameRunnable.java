/*
 * Runnable that, when run, passes its stored continuation to FrameScheduler's accessor for
 * updating the choreographer and posting a frame callback.
 */
package app.frames;

import coroutines.CancellableContinuation;

public final class PostFrameRunnable implements Runnable {

  public final CancellableContinuation continuation;

  public PostFrameRunnable(CancellableContinuation continuation) {
    this.continuation = continuation;
  }

  @Override
  public final void run() {
    FrameScheduler._access$updateChoreographerAndPostFrameCallback(this.continuation);
  }

}
