package app.core2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SessionTokenSaver(
    private val core: SdkController
) {
    /**
     * The token is read on the calling dispatcher. Only the file write moves to the IO dispatcher.
     */
    suspend fun run() {
        // get session token.
        val sessionToken = core.delegate.g()

        // save session token on background thread.
        withContext(Dispatchers.IO) {
            core.delegate.d().saveSessionTokenToFile(sessionToken)
        }
    }
}
