/*
 * Supplies the timeout in milliseconds directly from the container's options each time it is
 * called.
 */
package app.injection

class TimeoutMillisProvider(
    private val container: ServiceContainer
) : () -> Long {
    
    override fun invoke(): Long = container.options.timeoutMillis
}
