/*
 * Stateless factory object returning a new OfflineStateHolder on every invocation.
 */
package app.injection

internal object CallbackFactory : () -> OfflineStateHolder {
    override fun invoke(): OfflineStateHolder = OfflineStateHolder()
}
