/*
 * Stateless factory object returning a new ClassLoaderLocator on every invocation.
 */
package app.injection

import app.reflect.ClassLoaderLocator

internal object ClassLocatorFactory : () -> ClassLoaderLocator {
    override fun invoke(): ClassLoaderLocator = ClassLoaderLocator()
}
