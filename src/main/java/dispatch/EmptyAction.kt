/*
 * A no-op action: invoking it does nothing and returns Unit.
 */
package dispatch

object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
