/*
 * A shared action that does nothing, used as the default success handler.
 */
package auth

object EmptyAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
