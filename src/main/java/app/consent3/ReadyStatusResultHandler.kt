/*
 * Turns a ReadyStatusResult outcome into one of two callbacks: a computed ready status goes to
 * onSuccess, and any failure becomes a UsercentricsError for onError.
 */
package app.consent3

import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.errors.UsercentricsException

internal class ReadyStatusResultHandler(
    private val onSuccess: (UsercentricsReadyStatus) -> Unit,
    private val onError: (UsercentricsError) -> Unit,
) : (Result<ReadyStatusResult>) -> Unit {
    override operator fun invoke(result: Result<ReadyStatusResult>) {
        // readyStatus() runs inside runCatching, so an exception it throws is wrapped in a new
        // UsercentricsException, with an empty message if the original had none.
        result.onSuccess { readyStatusResult ->
            readyStatusResult.runCatching { readyStatus() }
                .onSuccess(onSuccess)
                .onFailure { exception ->
                    onError(UsercentricsError(UsercentricsException(
                        exception.message ?: "",
                        exception)))
                }
        }.onFailure { error ->
            onError((error as UsercentricsException).asError())
        }
    }
}
