/*
 * Returns the value of g1_2.getMain() as a u2 on every invocation.
 */
package app.injection

import zm.g1_2
import zm.u2

internal object MainDispatcherProvider : () -> u2 {
    override fun invoke() = g1_2.getMain()
}
