package `in`.mellavo.admon

/**
 * Two audio ad SDKs, each with a regular set of calls and a separate Caching set. Consent is
 * passed at init for evtaVio, but granted or revoked separately for oblatec.
 */
interface AudioPlatform {
    fun evtaVioInitialize(key: String, consent: Boolean)
    fun evtaVioResumeAd()
    fun evtaVioShow(uiVariant: Int): Boolean
    fun evtaVioPauseAd()
    fun evtaVioForceCloseAd()
    fun evtaVioCachingInitialize(key: String, consent: Boolean)
    fun evtaVioCachingPauseAd()
    fun evtaVioCachingResumeAd()
    fun evtaVioCachingForceCloseAd()
    fun evtaVioIsAdAvailable(): Boolean
    fun evtaVioGetEstimatedCpm(): Float
    fun oblatecResumeAd()
    fun oblatecRevokeConsent()
    fun oblatecDestroyAd(shouldInitialize: Boolean): Boolean
    fun oblatecGrantConsent()
    fun oblatecInitialize(key: String, uiVariant: Int)
    fun oblatecAdAvailable(): Boolean
    fun oblatecForceCloseAd()
    fun oblatecPauseAd()
    fun oblatecShow()
    fun oblatecUpdateVariant(uiVariant: Int)
    fun oblatecCachingInitialize(key: String, uiVariant: Int)
    fun oblatecCachingPauseAd()
    fun oblatecCachingResumeAd()
    fun oblatecCachingIsInitialized(): Boolean
    fun oblatecCachingRevokeConsent()
    fun oblatecCachingGrantConsent()
}
