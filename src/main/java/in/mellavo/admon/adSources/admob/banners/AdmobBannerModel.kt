package `in`.mellavo.admon.adSources.admob.banners

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.adSources.admob.AdmobFunctionality
import `in`.mellavo.admon.constants.MediationConstants.Companion.REVENUE_PRECISION
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.AndroidDeviceUtil
import `in`.mellavo.admon.util.Logger

/**
 * Loads and shows AdMob banners inside a shared container.
 *
 * A secondary AdView is used to load a different ad unit while the primary one is on screen;
 * once it has loaded it replaces the primary AdView.
 */
class AdmobBannerModel(private val bannerController: AdmobBannerController, private val adUnitName: String) {

    var isFlutterBanner = false
    // AdView instances for preloading different ad units
    // Primary AdView for main display, Secondary for preloading next ad
    @Volatile
    private var primaryAdView: AdView? = null
    
    @Volatile
    private var secondaryAdView: AdView? = null

    private var isLoaded = false

    private var bannerCallbacks: AdListener? = null
    private var revenueListener: OnPaidEventListener? = null
    
    // Banner width: 728 on tablets, 360 otherwise
    private var bannerWidth = if (AndroidDeviceUtil.isTablet) 728 else 360
    
    /**
     * Clean up an existing AdView: hide it, detach it from its parent and destroy it
     */
    private fun cleanupExistingAdView(adView: AdView?) {
        // A null view is a no-op.
        adView?.let { view ->
            view.visibility = View.GONE
            // The listener is cleared before destroy, so the discarded view cannot report revenue.
            view.setOnPaidEventListener(null)
            
            // Pause ad loading first
            view.pause()
            
            // Remove from shared container
            if (view.parent is ViewGroup) {
                (view.parent as ViewGroup).removeView(view)
            }

            // Destroy the AdView
            view.destroy()
            
            // Request garbage collection
            System.gc()
        }
    }

    // Revenue callback, reported to the banner controller
    private fun getRevenueListener(): OnPaidEventListener {
        if (revenueListener == null) {
            revenueListener = OnPaidEventListener { adValue ->
                Logger.d("MultiMediation:", "admobBannerModel: adRevenueReceived")
                // Reads primaryAdView at the moment revenue arrives, not the view that was current
                // when the listener was set.
                val adData = AdmobFunctionality.getAdInfoFromAdObj(primaryAdView?.responseInfo)
                val precision = when (adValue.precisionType) {
                    AdValue.PrecisionType.ESTIMATED -> REVENUE_PRECISION.ESTIMATED
                    AdValue.PrecisionType.PUBLISHER_PROVIDED -> REVENUE_PRECISION.PUBLISHER_PROVIDED
                    AdValue.PrecisionType.PRECISE -> REVENUE_PRECISION.PRECISE
                    else -> REVENUE_PRECISION.UNKNOWN
                }
                // Converts micros to currency units, e.g. 2500 micros gives 0.0025.
                val revenue = adValue.valueMicros.toDouble() / 1000000
                Logger.d("MultiMediation:", "banner: admobAdModel: onAdRevenuePaid: adUnitId is: ${primaryAdView?.adUnitId}")
                Logger.d("MultiMediation:", "admobBannerModel: adRevenueReceived value:${adValue.valueMicros} ${adValue.currencyCode} ${adValue.precisionType}")
                
                // Notify main controller
                bannerController.onRevenuePaid(adUnitName, revenue, adData, precision)
            }
        }
        // One cached instance is reused on every load, so setting it again does not create new
        // listeners.
        return revenueListener!!
    }

    // Listener for the hidden secondary view; a failed secondary is dropped and the primary keeps its ad
    private fun getSecondaryBannerCallbacks(): AdListener = object : AdListener() {
        override fun onAdLoaded() = getBannerCallbacks().onAdLoaded()

        override fun onAdFailedToLoad(error: LoadAdError) {
            Logger.d("MultiMediation:", "banner: admobAdModel: secondary onAdLoadFailed: $adUnitName error:${error.message}")
            cleanupExistingAdView(secondaryAdView)
            secondaryAdView = null
            bannerController.onAdFailedToLoad(adUnitName, error.message)
        }
    }

    // Banner callback listeners
    private fun getBannerCallbacks(): AdListener {
        if (bannerCallbacks == null) {
            bannerCallbacks = object : AdListener() {
                // Evaluated once, when the listener object is first built. Later changes to
                // isFlutterBanner do not change this label.
                val logMessage = if (isFlutterBanner) {
                    "flutterBanner"
                } else {
                    "banner"
                }
                override fun onAdClicked() {
                    Logger.d("MultiMediation:", "$logMessage: admobAdModel: onAdClicked")
                    bannerController.onAdClicked(adUnitName)
                }

                override fun onAdClosed() {
                    Logger.d("MultiMediation:", "$logMessage: admobAdModel: onAdClosed")
                    bannerController.onAdClosed(adUnitName)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    val sb = StringBuilder("$logMessage: admobAdModel: onAdLoadFailed: ").append(adUnitName).append(" error:").append(error.message)
                    Logger.d("MultiMediation:", "$sb ")
                    // Cleared on failure, so showBannerAd returns false until the next successful
                    // load.
                    isLoaded = false
                    bannerController.onAdFailedToLoad(adUnitName, error.message)
                }

                override fun onAdImpression() {
                    Logger.d("MultiMediation:", "$logMessage admobAdModel: onAdImpression:")
                    // Use primaryAdView for ad info
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(primaryAdView?.responseInfo)
                    bannerController.onAdImpression(adUnitName, adData)
                }

                override fun onAdLoaded() {
                    Logger.d("MultiMediation:", "$logMessage: admobAdModel: onAdLoaded $adUnitName")

                    // Ensure operations run on the main thread
                    val activity = getHostActivity() ?: return
                    
                    // runOnUiThread runs the block at once on the UI thread and posts it
                    // otherwise, so the swap may finish after the lines below run.
                    activity.runOnUiThread {
                        // Replace the primary AdView with the freshly loaded secondary one
                        try {
                            if (secondaryAdView?.responseInfo != null) {
                                cleanupExistingAdView(primaryAdView)
                                // The swap happens only once the secondary holds a loaded ad, not
                                // on a refresh of the primary. The old primary is
                                // destroyed and the secondary takes its place.
                                primaryAdView = secondaryAdView
                                secondaryAdView = null
                                primaryAdView?.adListener = getBannerCallbacks()
                            }
                        } catch (e: Exception) {
                            Logger.e("MultiMediation:", "Exception occurred", e)
                        }
                    }
                    
                    // Set on any successful load, from either view.
                    isLoaded = true
                    
                    // Setup revenue callback on primaryAdView
                    val view = primaryAdView
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(view?.responseInfo)
                    view?.apply {
                        setOnPaidEventListener(null)
                        setOnPaidEventListener(getRevenueListener())
                    }
                    bannerController.onAdLoaded(adUnitName,adData)
                }

                override fun onAdOpened() {
                    val adData = AdmobFunctionality.getAdInfoFromAdObj(primaryAdView?.responseInfo)
                    bannerController.onAdOpened(adUnitName, adData)
                }
            }
        }
        return bannerCallbacks!!
    }

    fun adjustHeight(
        userVariant: Int,
        flexiPadding: Double,
        networkName: String,
        shouldSendTracking: Boolean,
        isFlutterBanner: Boolean
    ) {

    }

    /**
     * Get the host Activity: the Flutter activity for Flutter banners or when shared banners use the Flutter host,
     * the regular activity otherwise
     */
    fun getHostActivity(): Activity? {
        // Flutter banners, and shared banners when configured for it, attach to the Flutter
        // activity.
        return if (isFlutterBanner || AdmobFunctionality.shouldUseFlutterHostForSharedBanners()) {
            AdmonMediationSettings.getInstance().flutterActivity
        } else {
            AdmonMediationSettings.getInstance().activity
        }
    }

    private fun getSharedContainer(): FrameLayout? =
        AdmobFunctionality.getSharedBannerContainer(isFlutterBanner)

    /**
     * Create and configure a new AdView
     */
    private fun createAdView(context: Context, adUnitId: String, callbacks: AdListener): AdView {
        return AdView(context).apply {
            this.adUnitId = adUnitId
            // bannerWidth is in dp, giving 728 dp on tablets and 360 dp otherwise.
            setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, bannerWidth))
            adListener = callbacks
            // Starts hidden. showBannerAd makes it visible.
            visibility = View.GONE
        }
    }
    
    /**
     * Create AdView and add to shared container
     */
    private fun createAndAddAdView(isSecondary: Boolean, adUnitId: String, callbacks: AdListener) {
        val activity = getHostActivity() ?: return
        val sharedContainer = getSharedContainer()
        if (sharedContainer == null) {
            Logger.d("MultiMediation:", "banner: admobBannerModel: failed to get shared container")
            return
        }
        
        // Clean up existing AdView first
        val existingAdView = if (isSecondary) secondaryAdView else primaryAdView
        // The old view in this slot is detached and destroyed before the slot gets a new view, so
        // the container never holds a stale AdView.
        cleanupExistingAdView(existingAdView)
        
        // Create new AdView
        val adView = createAdView(activity, adUnitId, callbacks)
        
        // Add to shared container
        sharedContainer.addView(adView)
        
        if (isSecondary) {
            secondaryAdView = adView
        } else {
            primaryAdView = adView
        }
        
        Logger.d("MultiMediation:", "banner: admobBannerModel: view created and added to shared container")
    }

    // Move the AdView into the container if it has another parent or none
    private fun ensureAdViewAttachedToContainer(container: FrameLayout, adView: AdView?) {
        if (adView != null) {
            val parent = adView.parent as? ViewGroup
            // Compares by reference. The view is moved only when needed, and it is removed from
            // its old parent first, because addView rejects a child that still has a parent.
            if (parent !== container) {
                parent?.removeView(adView)
                container.addView(adView)
            }
        }
    }

    // Move the container into the activity's content view; false while that view is not attached to a window
    private fun ensureContainerAttachedToCurrentActivity(activity: Activity, container: FrameLayout): Boolean {
        val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
        // Returns false while the content view has no window, so the caller can defer the show.
        if (!rootView!!.isAttachedToWindow) {
            return false
        }
        val parent = container.parent as? ViewGroup
        if (parent !== rootView) {
            parent?.removeView(container)
            rootView!!.addView(container)
        }
        return true
    }

    /**
     * Load banner ad.
     *
     * If the primary AdView holds another ad unit while it is on screen, the ad is loaded into
     * a hidden secondary AdView that replaces the primary one once loaded.
     */
    fun loadBannerAd(adUnit: AdUnit): Boolean {
        return try {
            // Must be set before getHostActivity and getSharedContainer, since both depend on it.
            // Names ending in "_FL" are Flutter banners.
            isFlutterBanner = adUnit.name.endsWith("_FL")

            val logMessage = if (isFlutterBanner) {
                "flutterBanner"
            } else {
                "banner"
            }
            val activity = getHostActivity() ?: return false
            if(isFlutterBanner) Logger.d("MultiMediation:", "sending load call to adUnit ${adUnit.name} inside model")
            
            activity.runOnUiThread(Runnable{
                // Handle primary or secondary AdView creation
                val currentBannerView: AdView?
                if (primaryAdView == null) {
                    Logger.d("MultiMediation:", "$logMessage: primaryAdView is null, creating primary adView")
                    createAndAddAdView(false, adUnit.adUnitId, getBannerCallbacks())
                    currentBannerView = primaryAdView
                } else {
                    // The same ad unit reuses the existing view. loadAd then refreshes it in
                    // place.
                    if (adUnit.adUnitId == primaryAdView?.adUnitId) {
                        Logger.d("MultiMediation:", "$logMessage: primaryAdView has same adUnitId, reUsing the same view.")
                        currentBannerView = primaryAdView
                    } else {
                        Logger.d("MultiMediation:", "$logMessage: primaryAdView has different ID, checking show status.")
                        val decisionMaker = MultiMediationDecisionMaker.getInstance()
                        // The model counts as presented when the controller's unit in view has
                        // this model's name.
                        val isPresented = decisionMaker.bannerController.getAdUnitNameInView() == adUnitName
                        
                        // While this unit is on screen, the new ad loads into a hidden secondary
                        // view. The current banner stays visible until the replacement has loaded.
                        if (isPresented) {
                            Logger.d("MultiMediation:", "$logMessage: primaryAdView is currently in display, creating secondary adView.")
                            createAndAddAdView(true, adUnit.adUnitId, getSecondaryBannerCallbacks())
                            currentBannerView = secondaryAdView
                        } else {
                            // When the unit is not on screen, the primary is rebuilt directly with
                            // the new ad unit and no secondary is needed.
                            Logger.d("MultiMediation:", "$logMessage: primaryAdView is NOT  in display, re-creating primary adView with different ID")
                            // Remove old primary and create new one
                            createAndAddAdView(false, adUnit.adUnitId, getBannerCallbacks())
                            currentBannerView = primaryAdView
                        }
                    }
                }
                
                // Create consent-aware ad request using centralized helper
                val adRequest = AdmobFunctionality.createAdRequestWithConsentParams(
                    adUnit.cpmFloor,
                    adUnit.floorType,
                    adUnitName
                ).build()

                // Null when createAndAddAdView returned early for lack of a host activity or
                // shared container. In that case no request is sent.
                if (currentBannerView != null) {
                    Logger.d("MultiMediation:", "$logMessage: sending load request for adUnitId: ${currentBannerView.adUnitId}")
                    currentBannerView.loadAd(adRequest)
                }
                
            })
            
            // True only means the load was posted to the UI thread. The outcome arrives later
            // through the AdListener callbacks.
            true
        } catch (e: Exception) {
            Logger.e("MultiMediation:",  "Exception occurred", e)
            false
        }
    }

    /**
     * Show banner ad: attach the container and the primary AdView where needed and make them visible
     */
    fun showBannerAd(): Boolean {
        val logMessage = if (isFlutterBanner) {
            "flutterBanner"
        } else {
            "banner"
        }
        Logger.d("MultiMediation:", "$logMessage: admobAdModel: showCall: $adUnitName")
        
        // Requires a loaded primary view. A pending secondary is never shown directly.
        if (primaryAdView == null || !isLoaded) return false
        
        return try {
            val activity = getHostActivity() ?: return false
            activity.runOnUiThread {
                try {
                    val sharedContainer = getSharedContainer()
                    if (sharedContainer != null) {
                        // Only Flutter banners move the shared container into the current
                        // activity's content view. Other banners use the container where it
                        // already is.
                        if (isFlutterBanner && !ensureContainerAttachedToCurrentActivity(activity, sharedContainer)) {
                            Logger.d("MultiMediation:", "flutterBanner: banner: rootView not attached, deferring show for $adUnitName")
                            // Retry once the content view has been laid out
                            activity.findViewById<ViewGroup>(android.R.id.content)!!.post {
                                val container = getSharedContainer()
                                if (container != null) {
                                    if (!ensureContainerAttachedToCurrentActivity(activity, container)) {
                                        Logger.d("MultiMediation:", "flutterBanner: banner: deferred show failed, root still detached for $adUnitName")
                                        return@post
                                    }
                                    ensureAdViewAttachedToContainer(container, primaryAdView)
                                    container.visibility = View.VISIBLE
                                    primaryAdView?.visibility = View.VISIBLE
                                    primaryAdView?.resume()
                                }
                            }
                            return@runOnUiThread
                        }
                        ensureAdViewAttachedToContainer(sharedContainer, primaryAdView)
                        sharedContainer.visibility = View.VISIBLE
                        primaryAdView?.visibility = View.VISIBLE
                        primaryAdView?.resume()
                    }
                } catch (e: Exception) {
                    Logger.e("MultiMediation:", "Exception occurred", e)
                }
            }
            // Returns true once the work is posted, even if the container turns out to be null.
            true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            false
        }
    }

    fun isBannerLoaded(): Boolean  = isLoaded

    fun hideBannerAd() {
        val activity = getHostActivity() ?: return
        activity.runOnUiThread {
            // Views are hidden and paused but kept. showBannerAd makes them visible and resumes
            // the primary.
            primaryAdView?.visibility = View.GONE
            secondaryAdView?.visibility = View.GONE
            getSharedContainer()?.visibility = View.GONE
            primaryAdView?.pause()
            secondaryAdView?.pause()
        }
    }
}
