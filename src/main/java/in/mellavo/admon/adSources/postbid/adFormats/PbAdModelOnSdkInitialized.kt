/*
 * Passes an initialized network's name on to networkInitSuccess.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

internal suspend fun PbAdModel.internalOnSdkInitialized(network: String) {
    networkInitSuccess(network)
}
