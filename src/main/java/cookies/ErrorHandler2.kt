/*
 * Reports any failure by running the error callback through the repository's main dispatch,
 * discarding the throwable itself.
 */
package cookies

internal class ErrorHandler(
    private val repository: CookieInfoRepository,
    private val errorCallback: () -> Unit
) : (Throwable) -> Unit {

    override fun invoke(@Suppress("UNUSED_PARAMETER") throwable: Throwable) {
        repository.dispatcher.dispatchMain { errorCallback() }
    }
}
