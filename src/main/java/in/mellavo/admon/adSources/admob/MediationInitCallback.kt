package `in`.mellavo.admon.adSources.admob

/**
 * Told once an ad source's SDK has finished initializing.
 */
interface MediationInitCallback {
    fun onInitialized()
}
