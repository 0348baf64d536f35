/*
 * Adapts any no-argument function into a class instance that forwards each invoke to it.
 */
package app.consent3

class InvokeWrapper(private val function: () -> Unit) : () -> Unit {
    override fun invoke() {
        this.function()
    }
}
