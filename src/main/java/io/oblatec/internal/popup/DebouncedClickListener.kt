package io.oblatec.internal.popup

import android.os.SystemClock
import android.view.View

/**
 * A custom click listener class that implements [View.OnClickListener] and adds debounce functionality to avoid rapid
 * consecutive click events on a view.
 *
 * @property debounceTime The duration in milliseconds during which consecutive clicks are ignored after a click is
 * triggered. The default value is 1000 milliseconds (1 second).
 * @property action The lambda function to be executed when a valid click event occurs.
 */
internal class DebouncedClickListener(
  private val debounceTime: Long = DEFAULT_DEBOUNCE_TIME,
  private val action: () -> Unit
) : View.OnClickListener {
  private var lastClickTime: Long = 0

  /**
   * Called when the view associated with this listener is clicked.
   * Implements the debounce functionality to ignore rapid consecutive clicks.
   */
  override fun onClick(v: View) {
    // lastClickTime starts at 0 and elapsedRealtime counts from boot, so the first click passes.
    // The check is strict, so a click exactly debounceTime later is still ignored.
    if (SystemClock.elapsedRealtime() - lastClickTime > debounceTime) {
      action()
      // The time is taken after action returns, so a slow action stretches the ignore window.
      lastClickTime = SystemClock.elapsedRealtime()
    }
  }

  private companion object {
    private const val DEFAULT_DEBOUNCE_TIME = 1000L
  }
}
