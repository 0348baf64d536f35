/*
 * Builds AdMob ad requests, keeps one tagged banner container inside an activity's content view,
 * and starts the Mobile Ads SDK. createAdRequestWithConsentParams puts a cent-based price floor,
 * the consent flags and, under multi-mediation, auction extras into one AdMobAdapter extras
 * bundle. The consent flag and the Flutter-host flag live in the companion, so every caller shares
 * them. switchSharedBannerContainerAttachedActivity sets the host flag, and
 * getSharedBannerContainer reads it to choose between the Flutter activity and the regular one.
 * Container creation and moves are posted through runOnUiThread because view changes must happen
 * on the UI thread, while the instance side makes sure MobileAds.initialize starts once per
 * instance.
 */
package `in`.mellavo.admon.adSources.admob

import android.app.Activity
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.ResponseInfo
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import kotlin.jvm.internal.Ref

class AdmobFunctionality {

    companion object {
        /**
         * findViewWithTag uses this tag to find the container again in either activity, so it must
         * match the tag set by createSharedBannerContainer and by the reattach path.
         */
        private const val ADMOB_BANNER_CONTAINER_TAG = "admob_banner_container"

        /**
         * Starts true; when it is false, every request built afterwards carries the "npa" and
         * "rdp" extras.
         */
        var userConsentStatus = true
        /**
         * Serializes container lookups in getSharedBannerContainer across threads.
         */
        private val containerLock = Any()

        /**
         * Written by switchSharedBannerContainerAttachedActivity and read by
         * getSharedBannerContainer, possibly on different threads, hence volatile.
         */
        @Volatile
        private var useFlutterActivityForSharedBanners = false

        /**
         * Returns the builder rather than a built request, so callers can still add to it before
         * build().
         */
        fun createAdRequestWithConsentParams(
            cpmFloor: String,
            floorType: String,
            adUnitName: String
        ): AdRequest.Builder {
            val adRequest = AdRequest.Builder()
            val requestBundle = Bundle()

            // Add bidding price floor
            if(floorType != "no_floor") {
                // A cpmFloor that does not parse, such as "abc", becomes 0.0, so the request still
                // carries "rusd" with the value "0".
                val floorValue = (cpmFloor.toDoubleOrNull() ?: 0.0)
                // Floor in cents: "1.25" gives 125. The value is rounded to the nearest cent, so
                // "1.15" gives 115 even though 1.15*100 is 114.999… as a double.
                val adjustedBidFloorValue =Math.round(floorValue*100).toInt()
                Logger.d("MultiMediation:", "assigning floorValue $adjustedBidFloorValue to adUnit: $adUnitName")


                // The floor goes in as a string of whole cents, so a cpmFloor of "2.5" is sent as
                // "250".
                requestBundle.putString(
                    "rusd", adjustedBidFloorValue.toString()

                )
            }else{
                Logger.d("MultiMediation:", "not assigning floorValue to adUnit: $adUnitName")
            }

            // With consent withheld, the bundle gets both "npa" set to "1" and "rdp" set to 1,
            // because both checks read the same flag.
            if (!userConsentStatus) {
                requestBundle.putString("npa", "1") // Non-personalized ads only
            }

            if (!userConsentStatus) {
                requestBundle.putInt("rdp", 1) // Restrict data processing
            }

            // Add auction context
            val isValidAdFormat =
                (adUnitName.contains("BN") == false) // Only non-banner ads
            // Auction extras go only on units whose name lacks "BN", and the match is
            // case-sensitive: "HOME_BN" is skipped but "home_bn" is not. They are also added only
            // when multi-mediation is enabled.
            if (AdmonMediation.getInstance().mediation.getIsMultiMediationEnabled() && isValidAdFormat){
                // Post-bid ad units get no extra network values
                if (adUnitName != PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME && adUnitName != PostBidConstants.PB_REWARDED_AD_UNIT_NAME) {
                    // Fixed to PARALLEL in this branch; the post-bid values of AuctionContext are
                    // not used by this method.
                    val auctionContext = AuctionContext.PARALLEL

                    // Add user acquisition channel
                    val userAcquisitionKey =  AdmonMediation.getInstance().admonConfig.installSource() ?: ""

                    // Add to request bundle
                    requestBundle.putString("auction_context", auctionContext.value)
                    // fromNetwork maps the install source to a channel name, or passes it through
                    // unchanged when no known network matches.
                    requestBundle.putString("ua_channel", UserAcquisitionChannel.fromNetwork(userAcquisitionKey))
                    // The day count comes from applicationData.calendarDay, not from
                    // getDaysSinceInstall below.
                    requestBundle.putInt("days_since_install", AdmonMediation.getInstance().applicationData.calendarDay)
                    Logger.d("MultiMediation:", "admobDataSharing: extra network values: auctionKey: ${auctionContext.value}")
                    Logger.d("MultiMediation:", "admobDataSharing: extra network values: userAcquisitionKey: $userAcquisitionKey")
                    Logger.d("MultiMediation:", "admobDataSharing: extra network values: daysSinceInstall: ${AdmonMediation.getInstance().applicationData.calendarDay}")
                }


            }


// Apply the request extras
            adRequest.addNetworkExtrasBundle(AdMobAdapter::class.java, requestBundle)

            return adRequest
        }


        /**
         * Affects only requests built after the call; builders already returned keep the bundle
         * they were given.
         */
        fun setConsentStatus(status: Boolean) {
            userConsentStatus = status
        }

        /**
         * Must run on the UI thread because it may add or move views. It creates the container
         * when the tag lookup found none. For Flutter banners it also moves a container that is
         * not attached to a window back under mainContainer, with the same layout, visibility and
         * tag as a new one.
         */
        private fun ensureSharedBannerContainer(
            containerRef: Ref.ObjectRef<View?>,
            activity: Activity,
            mainContainer: ViewGroup,
            isFlutterBanner: Boolean
        ) {
            if (containerRef.element == null) {
                containerRef.element = createSharedBannerContainer(activity, mainContainer)
            }
            // Reattach a detached Flutter banner container to the current main container
            if (isFlutterBanner && !(containerRef.element as FrameLayout).isAttachedToWindow) {
                val container = containerRef.element as FrameLayout
                (container.parent as? ViewGroup)?.removeView(container)
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = if (AdmonMediation.getInstance().admonConfig.mediationBannerPlacementAtTop()) Gravity.TOP else Gravity.BOTTOM
                container.layoutParams = layoutParams
                container.visibility = View.GONE
                container.tag = ADMOB_BANNER_CONTAINER_TAG
                mainContainer.addView(container)
            }
        }

        /**
         * Uses the Flutter activity when asked to or when the host flag is set, and the regular
         * activity otherwise; it returns null when that activity is missing. runOnUiThread runs
         * its block at once on the UI thread, so a missing container is created before the return.
         * Called from another thread, the block is only posted, and the return holds whatever the
         * tag lookup found.
         */
        fun getSharedBannerContainer(isFlutterBanner: Boolean): FrameLayout? {
            val activity =
                if (isFlutterBanner || shouldUseFlutterHostForSharedBanners()) AdmonMediationSettings.getInstance().flutterActivity
                else AdmonMediationSettings.getInstance().activity
            if (activity == null) return null

            // Use synchronization to prevent race conditions
            synchronized(containerLock) {
                val mainContainer = activity.findViewById<View>(android.R.id.content) as ViewGroup
                // The ObjectRef lets the UI-thread lambda write a newly created container back
                // into the slot this method returns.
                val containerRef = Ref.ObjectRef<View?>()
                containerRef.element = mainContainer.findViewWithTag(
                    ADMOB_BANNER_CONTAINER_TAG
                )

                //must be called from UI thread, so rescheduling inside activity.runOnUiThread
                activity.runOnUiThread {
                    ensureSharedBannerContainer(containerRef, activity, mainContainer, isFlutterBanner)
                }
                return containerRef.element as FrameLayout?
            }

        }

        fun shouldUseFlutterHostForSharedBanners(): Boolean {
            return useFlutterActivityForSharedBanners
        }

        /**
         * Records the host choice first, so later getSharedBannerContainer calls follow it even
         * when this method returns false because the target activity is missing. A true result
         * means the move was posted, not that it has finished.
         */
        fun switchSharedBannerContainerAttachedActivity(useFlutterActivity: Boolean): Boolean {
            useFlutterActivityForSharedBanners = useFlutterActivity

            val settings = AdmonMediationSettings.getInstance()
            val targetActivity = if (useFlutterActivity) settings.flutterActivity else settings.activity
            if (targetActivity == null) return false

            // The other activity; it is searched only when the target has no container of its own.
            val sourceActivity = if (useFlutterActivity) {
                AdmonMediationSettings.getInstance().activity
            } else {
                AdmonMediationSettings.getInstance().flutterActivity
            }

            //must be called from UI thread, so rescheduling inside activity.runOnUiThread
            targetActivity.runOnUiThread {
                val targetContainer = targetActivity.findViewById<View>(android.R.id.content) as ViewGroup? ?: return@runOnUiThread
                var sharedContainer: FrameLayout? = targetContainer.findViewWithTag(ADMOB_BANNER_CONTAINER_TAG)
                if (sharedContainer == null && sourceActivity != null) {
                    sharedContainer = (sourceActivity
                        .findViewById<View>(android.R.id.content) as ViewGroup)
                        .findViewWithTag(ADMOB_BANNER_CONTAINER_TAG)
                }
                // Neither activity has a container, so there is nothing to move.
                if (sharedContainer == null) return@runOnUiThread

                (sharedContainer.parent as? ViewGroup)?.let { parentGroup ->
                    if (parentGroup !== targetContainer) {
                        parentGroup.removeView(sharedContainer)
                    } else {
                        return@runOnUiThread
                    }
                }
                // Reached when the container had no parent or was just detached from the source. A
                // container already under the target returns early above, which avoids a second
                // addView.
                targetContainer.addView(sharedContainer)
            }
            return true
        }

        /**
         * Makes a full-width, content-height FrameLayout pinned to the top or bottom as the config
         * says. It starts hidden (GONE), is tagged so later lookups find it, and is added to
         * mainContainer at once.
         */
        private fun createSharedBannerContainer(
            context: Activity,
            mainContainer: ViewGroup
        ): FrameLayout {
            val container = FrameLayout(context)
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = if (AdmonMediation.getInstance().admonConfig.mediationBannerPlacementAtTop()) Gravity.TOP else Gravity.BOTTOM
            container.layoutParams = layoutParams
            container.visibility = View.GONE
            container.tag = ADMOB_BANNER_CONTAINER_TAG
            mainContainer.addView(container)
            Logger.d("MultiMediation:", "banner: AdmobFunctionality: shared banner container created with tag")
            return container
        }

        /**
         * Reads the install time in milliseconds stored under "INSTALL_DATE_KEY" in the regular
         * activity's default preferences. A missing value reads as 0 and gives null. Days are
         * whole and truncated: 36 hours gives 1.
         */
        fun getDaysSinceInstall(): Int? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(AdmonMediationSettings.getInstance().activity)
            val installDate = prefs.getLong("INSTALL_DATE_KEY", 0L)

            // Return null if install date doesn't exist
            if (installDate == 0L) {
                return null
            }

            // Calculate the difference between current time and install time
            val currentTime = System.currentTimeMillis()
            val differenceInMillis = currentTime - installDate

            // Convert milliseconds to days
            val millisecondsInDay = 1000 * 60 * 60 * 24
            return (differenceInMillis / millisecondsInDay).toInt()
        }

        /**
         * Maps a loaded ad's ResponseInfo to AdData, and a null input gives a default AdData.
         * Bundle.getDouble yields 0.0 when "ad_value" is absent.
         */
        fun getAdInfoFromAdObj(adInfo: ResponseInfo?): AdData{
            if(adInfo != null){
                return AdData(
                    networkName = adInfo.loadedAdapterResponseInfo?.adSourceName,
                    creativeId = adInfo.responseId,
                    networkPlacement = adInfo.loadedAdapterResponseInfo?.adSourceInstanceId,
                    revenue = adInfo.responseExtras.getDouble("ad_value"),
                )
            }else{
                return AdData()
            }
        }

    }


    /**
     * Set under the instance lock in initializeGoogleSdk, so a later call returns from its
     * background task without calling MobileAds.initialize again.
     */
    var sdkInitStarted: Boolean = false;

    /**
     * Set true only in the initialization completion listener and read by getInitializationStatus.
     */
    var isAdmobInitialized = false

    /**
     * Returns false only when no activity is available. True means start-up was queued or had
     * already begun, not that it has finished; completion comes through
     * admobInitCallback.onInitialized after each adapter's state is logged.
     */
    fun initializeGoogleSdk(admobInitCallback: MediationInitCallback): Boolean {
        Logger.d("MultiMediation:", "Initializing admobSdk")

        val activity = AdmonMediationSettings.getInstance().activity ?: return false
        ExecutorUtil.launchIO{
        //AdMob init should only be started once.
            synchronized(this@AdmobFunctionality) {
                if (sdkInitStarted) {
                    return@launchIO
                }
                sdkInitStarted = true
            }
            Logger.d("MultiMediation:", "Initializing admobSdk 2")
            MobileAds.initialize(activity) { adMobInitializationstatus ->
                Logger.d(
                    "MultiMediation:", "admobSdk Init complete, sending Init complete callback"
                )
                isAdmobInitialized = true
                for ((key, value) in adMobInitializationstatus.adapterStatusMap) {
                    Logger.d("MultiMediation:", "Adapter: $key, " +
                            "Status: ${value.initializationState}")
                }

                admobInitCallback.onInitialized()
            }
        }
        return true
    }


    fun getInitializationStatus(): Boolean {
        return isAdmobInitialized
    }

    /**
     * Opens AdMob's ad inspector on the regular activity; the !! throws NullPointerException when
     * that activity is null.
     */
    fun showMediationDebugger() {
        val activity = AdmonMediationSettings.getInstance().activity!!
        MobileAds.openAdInspector(activity) { error ->
            // Error will be non-null if ad inspector closed due to an error.
            Logger.d("MultiMediation:", "error in opening mediation debugger: $error")
        }
    }

}
