/*
 * Returns the value of g1_2.getDefault() as a j0_2 on every invocation.
 */
package app.injection

import zm.g1_2
import zm.j0_2

internal object DefaultDispatcherProvider : () -> j0_2 {
    override fun invoke() = g1_2.getDefault()
}
