/*
 * Callable String consumer whose invoke discards its argument without side effects.
 */
package app.functions

object NoOpStringConsumer : (String) -> Unit {
    override fun invoke(value: String) {
        // NO-OP
    }
}
