/*
 * Turns the dialog's dismissDialog call into a no-argument function object.
 */
package consent.ui

internal class DismissDialogReference(
  private val receiver: ConsentDetailsDialog
) : () -> Unit {
  override fun invoke() = receiver.dismissDialog()
}
