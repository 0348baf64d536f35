/*
 * Restarts the SDK with a new SdkController, built either from JavaScript downloaded over HTTP or,
 * on rollback, after the stored core script is deleted. fetchWithTimeout bounds the whole
 * download-and-start sequence by one deadline, and fetchUrl performs the GET on the IO dispatcher.
 * startSession and rollback both build a fresh controller from the old one's context and user id.
 * adoptPlacements is their shared last step: it keeps the new controller only if it reports
 * LoadCached, then points every placement of the old registry at it.
 */
package initialization

import android.util.Log
import bridge.BridgeHost
import com.draratix.android.sdk.utility.DraraTixLog
import app.core2.FileExistsChecker
import core.LoadCached
import core.LoadResult
import app.core2.SdkController
import core.SessionRepository
import app.core.HyprError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import network.ContextHolder
import network.PayloadResult
import network.PerformRequest
import network.RequestConfig2
import app.placement.AdPlacement
import app.placement.PlacementRegistry
import device.info.CecEventDispatcher

class SdkBootstrapper(
    private val httpClient: ContextHolder,
    private val sessionRepository: SessionRepository,
    private val errorReporter: CecEventDispatcher,
) {

    /**
     * The timeout is used twice, so 10 seconds gives both a 10000 ms overall deadline and a 10000
     * ms request timeout. Any exception, including withTimeout's TimeoutCancellationException,
     * becomes TimeoutFailed, while a failed download or start gives RollbackFailed.
     */
    suspend fun fetchWithTimeout(timeoutSeconds: Long, session: SdkController, url: String): RestartSdkResult {
        return try {
            withTimeout(timeoutSeconds * 1000) {
                val fetched = fetchUrl(url, timeoutSeconds * 1000)
                if (fetched !is FetchSuccess) {
                    return@withTimeout RollbackFailed
                }
                val nextSession = startSession(session, fetched.body)
                return@withTimeout if (nextSession is RollbackSuccess) {
                    nextSession
                } else {
                    RollbackFailed
                }
            }
        } catch (e: Exception) {
            TimeoutFailed
        }
    }

    /**
     * Only a PayloadResult with a code from 200 to 299 counts as success; redirects, error codes
     * or any other result type give FetchFailure.
     */
    suspend fun fetchUrl(url: String, timeoutMs: Long): FetchResult {
        val result = withContext(Dispatchers.IO) {
            // The whole response body is read as text on the IO dispatcher; the cast below relies
            // on the payload being that String.
            network.PerformRequest(
                requestBlock = RequestConfig2(timeoutMs.toInt(), 11),
                method = "GET",
                contextHolder = httpClient,
                urlConnectionBlock = { inputStream -> inputStream.bufferedReader().readText() },
            )
        }

        if (result is PayloadResult && result.code in 200..299) {
            val text = result.payload as String
            return FetchSuccess(text)
        } else {
            return FetchFailure()
        }
    }

    suspend fun startSession(sdkController: SdkController, downloadedJs: String): RestartSdkResult {
        // The new controller reuses the old one's context and user id; the old controller is not
        // changed here.
        val newSession = SdkController(sdkController.delegate.getContext(), sdkController.delegate.getUserId())
        val initResult = newSession.initialize(downloadedJs)
        return adoptPlacements(sdkController, newSession, initResult)
    }

    suspend fun rollback(sdkController: SdkController): RestartSdkResult {
        DraraTixLog.v("Received SDK Rollback Message.")
        // The cast requires the repository to also implement FileExistsChecker, whose ioDispatcher
        // runs the delete.
        val fileChecker = sessionRepository as FileExistsChecker
        val deleteCoreJs = withContext(fileChecker.ioDispatcher) {
            DeleteCoreJsFileAction(fileChecker)
        }
        // A false result refuses the rollback before any new controller is built.
        if (!deleteCoreJs) {
            errorReporter.dispatchMessage(
                    HyprError.HYPRErrorTypeSDKInternalError,
                    "Rollback requested against base SDK",
                    Log.DEBUG
            )
            return RollbackFailed
        }

        val nextSession = SdkController(
                sdkController.delegate.getContext(),
                sdkController.delegate.getUserId()
        )

        // Unlike startSession, no script text is passed here.
        val initResult = nextSession.initialize(null)
        return adoptPlacements(sdkController, nextSession, initResult)
    }

    /**
     * Used by both restart paths; success is judged only by the result being LoadCached.
     */
    private fun adoptPlacements(sdkController: SdkController, nextSession: SdkController, initResult: LoadResult): RestartSdkResult {
        if (initResult !is LoadCached) {
            // The new session did not load, so its bridge is closed and the old session stays.
            (nextSession.delegate.getJsInterface() as BridgeHost).close()
            return RollbackFailed
        }

        val previousRepository = (sdkController.delegate.getAdRepository() as PlacementRegistry)
        // Placements are not removed from the old registry; each is added to the new registry's
        // set, and the MutableSet cast relies on that registry exposing a mutable set.
        val previousPlacementInstances = previousRepository.placements

        // Move every placement of the previous session over to the new one.
        for (placement in previousPlacementInstances) {
            (placement as AdPlacement).service = nextSession
            ((nextSession.delegate.getAdRepository() as PlacementRegistry).placements as MutableSet<AdPlacement>).add(placement)
        }
        // Callers receive the new controller and must switch to it themselves; nothing here
        // replaces the old one.
        return RollbackSuccess(nextSession)
    }
}
