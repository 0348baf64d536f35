/*
 * Turns the host fragment's showRetry call into a no-argument function object.
 */
package consent.ui

internal class ShowRetryAction(
  private val host: ConsentDialogFragment
) : () -> Unit {
  override fun invoke() = host.showRetry()
}
