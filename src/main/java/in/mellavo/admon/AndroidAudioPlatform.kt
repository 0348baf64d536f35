/*
 * Adapts the AudioPlatform interface to Android without keeping any state. Each override makes
 * exactly one call and hands back that call's result unchanged. Oblatec consent is changed through
 * separate grant and revoke calls, while EvtaVio takes its consent flag once, at initialize.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.audio.evtaVio.AndroidEvtaVioMediation
import `in`.mellavo.admon.audio.oblatec.AndroidOblatecMediation
import `in`.mellavo.admon.multiMediation.audio.evtaVioAds.AndroidCachingEvtaVioMediation
import `in`.mellavo.admon.multiMediation.audio.oblatec.AndroidCachingOblatecMediation

/**
 * Passes each AudioPlatform call straight to a singleton mediation object. Non-caching calls go to
 * AndroidOblatecMediation or AndroidEvtaVioMediation, and caching calls go to the AndroidCaching
 * objects.
 */
class AndroidAudioPlatform: AudioPlatform{
    override fun oblatecInitialize(key: String, uiVariant: Int) {
        AndroidOblatecMediation.initialize(key,uiVariant)
    }

    /**
     * The variant update reaches the mediation object through updateLogoAds, and no other work is
     * done here.
     */
    override fun oblatecUpdateVariant(uiVariant: Int) {
        AndroidOblatecMediation.updateLogoAds(uiVariant)
    }

    override fun oblatecShow() {
        AndroidOblatecMediation.show()
    }

    override fun oblatecGrantConsent() {
        AndroidOblatecMediation.grantConsent()
    }

    override fun oblatecRevokeConsent() {
        AndroidOblatecMediation.revokeConsent()
    }

    override fun evtaVioInitialize(key: String, consent: Boolean) {
        AndroidEvtaVioMediation.initialize(key,consent)
    }

    override fun oblatecPauseAd() {
        AndroidOblatecMediation.pauseAd()
    }

    override fun oblatecResumeAd() {
        AndroidOblatecMediation.resumeAd()
    }

    /**
     * The shouldInitialize flag is passed through as given, and the Boolean returned is whatever
     * destroy reports.
     */
    override fun oblatecDestroyAd(shouldInitialize : Boolean):Boolean {
       return AndroidOblatecMediation.destroy(shouldInitialize)
    }

    override fun oblatecForceCloseAd() {
        AndroidOblatecMediation.forceCloseAd()
    }

    override fun oblatecAdAvailable(): Boolean {
        // Reads isAdAvailable as a property, whereas the EvtaVio check below calls a function;
        // both values are returned as they are.
        return AndroidOblatecMediation.isAdAvailable
    }
    /**
     * Caching OBLATEC functions*/
    override fun oblatecCachingInitialize(key: String, uiVariant: Int) {
        AndroidCachingOblatecMediation.initialize(key,uiVariant)
    }
    /**
     * Asks the caching object, not AndroidOblatecMediation, so the result says nothing about the
     * non-caching path.
     */
    override fun oblatecCachingIsInitialized():Boolean{
        return AndroidCachingOblatecMediation.getIsOblatecInitialized()
    }
    /**
     * These four use expression bodies, so each return type is inferred from the caching call it
     * wraps rather than written out.
     */
    override fun oblatecCachingGrantConsent() = AndroidCachingOblatecMediation.grantConsent()
    override fun oblatecCachingRevokeConsent() = AndroidCachingOblatecMediation.revokeConsent()
    override fun oblatecCachingPauseAd() = AndroidCachingOblatecMediation.pauseAd()
    override fun oblatecCachingResumeAd() = AndroidCachingOblatecMediation.resumeAd()

    /**
     * Returns the result of AndroidEvtaVioMediation.show for this variant.
     */
    override fun evtaVioShow(uiVariant: Int):Boolean{
        return AndroidEvtaVioMediation.show(uiVariant)
    }

    override fun evtaVioPauseAd() {
        AndroidEvtaVioMediation.pauseAd()
    }

    override fun evtaVioResumeAd() {
        AndroidEvtaVioMediation.resumeAd()
    }

    override fun evtaVioForceCloseAd() {
        AndroidEvtaVioMediation.forceCloseAd()
    }

    override fun evtaVioIsAdAvailable(): Boolean {
        return AndroidEvtaVioMediation.isAdAvailable()
    }

    /**
     * The Float estimate comes straight from AndroidEvtaVioMediation with no rounding or checking.
     */
    override fun evtaVioGetEstimatedCpm(): Float {
        return AndroidEvtaVioMediation.getEstimatedCpm()
    }

    /**
     * The caching EvtaVio path is set up separately from evtaVioInitialize; this call goes only
     * to AndroidCachingEvtaVioMediation.
     */
    override fun evtaVioCachingInitialize(key: String, consent: Boolean) {
        AndroidCachingEvtaVioMediation.initialize(key,consent)
    }

    /**
     * Pause, resume and force close for the caching EvtaVio path touch only
     * AndroidCachingEvtaVioMediation, never the non-caching object.
     */
    override fun evtaVioCachingPauseAd() {
        AndroidCachingEvtaVioMediation.pauseAd()
    }

    override fun evtaVioCachingResumeAd() {
        AndroidCachingEvtaVioMediation.resumeAd()
    }

    override fun evtaVioCachingForceCloseAd() {
        AndroidCachingEvtaVioMediation.forceCloseAd()
    }


}
