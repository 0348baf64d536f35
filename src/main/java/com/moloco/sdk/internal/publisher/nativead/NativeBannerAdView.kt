/*
 * Wraps an AdPresenter inside a NativeBanner view so that loading, the show listener and loaded or
 * shown state all belong to that presenter. The constructor builds the presenter with a factory
 * that makes native renderers, then adds it as a full-size child in init. Ad-object timing goes to
 * the AdTimingTracker passed in, and destroy tears the presenter down before detaching it.
 */
package com.moloco.sdk.internal.publisher.nativead

import android.annotation.SuppressLint
import android.content.Context
import com.moloco.sdk.internal.publisher.AdPresenter
import com.moloco.sdk.internal.publisher.AdTimingTracker
import com.moloco.sdk.internal.publisher.AdViewApi
import com.moloco.sdk.internal.services.AdServices
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements
import com.moloco.sdk.publisher.NativeBanner
import com.moloco.sdk.service_locator.ServiceLocator
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderingSource
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdRenderFactory
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.RenderOptions
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderConfig
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderHost
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreServices
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport
import kotlinx.coroutines.flow.StateFlow

/**
 * Native Banner ad API. This class is used to load NativeBanner object using an ad unit id. This
 * class takes care of loading as well as showing the NativeBanner ads.
 */
@SuppressLint("ViewConstructor")
internal class NativeBannerAdView(
    context: Context,
    adServices: AdServices,
    coreServices: CoreServices,
    adUnitId: String,
    useCache: Boolean,
    dependencies: NativeBannerDependencies,
    adRenderConfig: AdRenderConfig,
    adRenderHost: AdRenderHost,
    persistentTransport: PersistentTransport,
    private val timingTracker: AdTimingTracker,
) : NativeBanner(context), AdViewApi {

    /**
     * Each renderer is built from the bid's adMarkup and the rendering source in dependencies; the
     * options argument is ignored. adRendererAdapter maps the show listener through
     * createNativeBannerAdShowListener.
     */
    private val delegate = AdPresenter(
        context = context,
        adServices = adServices,
        coreServices = coreServices,
        adUnitId = adUnitId,
        useCache = useCache,
        adRenderHost = adRenderHost,
        getAdRenderer = { c, cs, bid, host, opts ->
            NativeAdRenderFactory.create(
                context = c,
                coreServices = cs,
                bid = bid.adMarkup,
                deps = dependencies.source,
                config = adRenderConfig,
                adRenderHost = host,
                persistentTransport = persistentTransport,
            )
        },
        adRendererOptions = RenderOptions(null),
        adRendererAdapter = ::createNativeBannerAdShowListener,
        timingTracker = timingTracker,
        presenterServices = ServiceLocator.PresenterModule.presenterServices(),
    )

    /**
     * Captured once at construction, so every call returns the same Requirements instance that
     * came in with the dependencies.
     */
    private val nativeAdRequirements = dependencies.requirements
    override fun getNativeAdOrtbRequestRequirements(): NativeAdOrtbRequestRequirements.Requirements {
        return nativeAdRequirements
    }

    init {
        // The presenter is itself a view and fills this banner in both dimensions. This runs after
        // delegate is initialized, because property initializers and init blocks run in
        // declaration order.
        addView(delegate, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    override fun load(adUnitId: String, listener: AdLoad.Listener?) = delegate.load(adUnitId, listener)

    /**
     * These delegate to the presenter's own properties, so a listener set here is the one the
     * presenter uses. isLoaded and isViewShown read its current state on each access.
     */
    override var adShowListener: BannerAdShowListener? by delegate::adShowListener

    override val isLoaded: Boolean by delegate::isLoaded

    override val isViewShown: StateFlow<Boolean> by delegate::isViewShown

    /**
     * The start time lives in the shared tracker that the presenter also receives, not in this
     * view.
     */
    override fun getCreateAdObjectStartTime(): Long = timingTracker.createAdObjectStartTime

    override fun setCreateAdObjectStartTime(value: Long) {
        timingTracker.createAdObjectStartTime = value
    }

    /**
     * The presenter is destroyed first and then removed as a child; this banner is not removed
     * from its own parent here.
     */
    override fun destroy() {
        delegate.destroy()
        removeView(delegate)
    }

    /**
     * Rendering source, render host and ORTB request requirements of a native banner.
     */
    class NativeBannerDependencies(
        internal val source: AdRenderingSource,
        internal val renderer: AdRenderHost,
        internal val requirements: NativeAdOrtbRequestRequirements.Requirements,
    )
}
