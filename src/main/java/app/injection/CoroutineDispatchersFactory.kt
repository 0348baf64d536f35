/*
 * Builds a Dispatcher from the container's main dispatcher, with the container's default
 * dispatcher filling the io slot.
 */
package app.injection

import threading.Dispatcher

class CoroutineDispatchersFactory(
    private val container: ServiceContainer
) : () -> Dispatcher {
    
    override fun invoke(): Dispatcher {
        return Dispatcher(
            main = container.mainDispatcher,
            io = container.defaultDispatcher
        )
    }
}
