/*
 * Keeps the resumed value, then returns the controller's rollbackCore result for a null argument
 * and 0L.
 */
package app.core2

class SdkInitContinuation(
    private val sdk: SdkController,
) {
    private var lastSdk: SdkController? = null
    private var result: Any? = null

    suspend fun resume(result: Any?): Any? {
        this.result = result

        return sdk.rollbackCore(null, 0L)
    }
}
