/*
 * Wraps any throwable with OfflineSdkInitializer and reports it as a failure to initialize online.
 */
package app.consent3

internal object InitializeFailureHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        OfflineSdkInitializer.onFailureInitializingSDKOnline(
            OfflineSdkInitializer.wrapAsUsercentricsException(it)
        )
    }
}
