package io.oblatec.internal.config

import android.media.AudioManager
import io.oblatec.internal.network.error.ApiError
import io.oblatec.internal.model.GlobalConfig
import io.oblatec.internal.network.interceptor.ApiConverterProvider
import io.oblatec.internal.network.interceptor.BaseServiceCall
import io.oblatec.internal.result.Failure
import io.oblatec.internal.result.Result
import io.oblatec.internal.result.Success
import io.oblatec.internal.state.SdkState
import io.oblatec.internal.util.getDeviceVolumeStr
import io.oblatec.internal.util.transformNetworkErrors
import kotlin.coroutines.cancellation.CancellationException

internal class GlobalConfigCall(
    private val networkManager: ApiConverterProvider,
    private val audioManager: AudioManager,
    private val appKey: String,
    private val bundleId: String,
) : BaseServiceCall<GlobalConfig, GlobalConfigCall.Params>() {

    override suspend fun execute(params: Params): Result<GlobalConfig, ApiError> {
        // Parameters not passed here keep the API's defaults
        val response = try {
            // Volume and attributes are read fresh on every call, not at construction.
            Success(
                networkManager.oblatecSDKApi.getGlobalConfig(
                    appKey = appKey,
                    appIdentifier = bundleId,
                    attributesMap = SdkState.Attributes.attributeMap,
                    deviceVolume = audioManager.getDeviceVolumeStr(),
                    retryAmount = params.retryAmount,
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other exception from building or sending the request, including reading the volume or
            // the attribute map, ends up here as a Failure instead of escaping execute.
            Failure(e)
        }
        return mapResult("GlobalConfig", response.transformNetworkErrors())
    }

    /**
     * retryAmount is forwarded to the API as is; this class never retries itself.
     */
    data class Params(val retryAmount: Int)
}
