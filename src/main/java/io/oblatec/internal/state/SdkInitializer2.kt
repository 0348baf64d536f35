/*
 * Runs the SDK startup steps: it activates OMID on the SDK main dispatcher, then fetches the
 * global config. On success it stores the session tracking URL and builds client metadata. A
 * failed fetch is returned unchanged and leaves clientMetadata null.
 */
package io.oblatec.internal.state

import android.content.Context
import com.iab.omid.library.odeeoio.Omid
import io.oblatec.internal.result.Failure
import io.oblatec.internal.result.Result2
import io.oblatec.internal.result.Success
import io.oblatec.internal.session.SessionManager
import io.oblatec.internal.network.interceptor.ApiConverterProvider
import io.oblatec.internal.metadata.ClientMetadata
import io.oblatec.internal.privacy.PersonalInfo
import io.oblatec.sdk.OblatecSDK
import io.oblatec.sdk.VolumeChangeNotifier
import kotlinx.coroutines.withContext

/**
 * This class prepares Config and other required data and store as the SDK state
 */
internal class SdkInitializer2(
        val networkManager: ApiConverterProvider,
        val personalInfo: PersonalInfo,
        val sessionManager: SessionManager,
        val configManager: ConfigManager,
        val context: Context,
        val volumeChangeNotifier: VolumeChangeNotifier
) {

    /**
     * Stays null until initParameters gets a successful global config.
     */
    var clientMetadata: ClientMetadata? = null

    internal fun initOmid(context: Context) {
        // Skips activation if OMID is already active, so repeated calls do nothing more.
        if (!Omid.isActive()) {
            Omid.activate(context)
        }
    }


    suspend fun initParameters(): Result2<Unit, Throwable> {
        // OMID activation runs on the SDK main dispatcher and finishes before the config fetch
        // begins.
        withContext(OblatecSDK.OBLATEC_MAIN_THREAD_DISPATCHER) { initOmid(context) }
        return when (val result = configManager.fetchGlobalConfig()) {
            is Success -> {
                sessionManager.setTrackingEventURL(result.value.trackingSessionEventApi)
                clientMetadata = ClientMetadata(context)
                Success(Unit)
            }

            is Failure -> { result}
        }
    }




}
