/*
 * Wraps one AppLovin MAX banner view per ad unit name. loadBannerAd picks the host activity,
 * builds a hidden MaxAdView pinned to the top or bottom of the activity content view, applies
 * floor and ceiling extra parameters, then starts a load either directly or through
 * MaxMediationAPSBanners. The listener from getBannerCallbacks records load and display state in
 * isLoaded and isCurrentlyBeingShown, and forwards each SDK event to bannerController.
 * showBannerAd acts only after onAdLoaded has set isLoaded, and then makes the view visible on the
 * UI thread.
 */
package `in`.mellavo.admon.adSources.max.banner

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.adSources.max.MaxAds
import `in`.mellavo.admon.adSources.max.MaxFunctionality
import `in`.mellavo.admon.adSources.max.MaxRevenueListener
import `in`.mellavo.admon.adSources.max.networks.MaxMediationAPSBanners
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class MaxBannerModel(private val bannerController: MaxBannerController, private val maxAds: MaxAds, private val adUnitName: String) {
	@Volatile
	private var primaryAdView: MaxAdView? = null
	private val revenueListener = MaxRevenueListener(maxAds, adUnitName)
	/**
	 * Set true by onAdLoaded and false by onAdLoadFailed. Hiding does not clear it, so
	 * showBannerAd can redisplay a hidden banner.
	 */
	private var isLoaded = false
	private var isCurrentlyBeingShown = false
	/**
	 * Recomputed on every loadBannerAd from the "_FL" name suffix. It also steers getHostActivity
	 * toward the Flutter activity.
	 */
	private var isFlutterBanner = false


	/**
	 * Builds a fresh listener on each call, capturing this model so callbacks update its flags.
	 * Collapse and hide both clear isCurrentlyBeingShown and report onAdClosed, while expand
	 * reports onAdOpened without changing the flag.
	 */
	private fun getBannerCallbacks(): MaxAdViewAdListener {
		return object : MaxAdViewAdListener {
			override fun onAdLoaded(maxAd: MaxAd) {
				Logger.d("MultiMediation:", "banner: maxBannerModel: onAdLoaded $adUnitName")
				isLoaded = true
				bannerController.onAdLoaded(adUnitName, MaxFunctionality.getAdInfoFromAdObj(maxAd), maxAd.revenue)
			}

			override fun onAdDisplayed(maxAd: MaxAd) {
				Logger.d("MultiMediation:", "maxBannerModel: onAdDisplayed:")
				isCurrentlyBeingShown = true
				bannerController.onAdImpression(adUnitName, MaxFunctionality.getAdInfoFromAdObj(maxAd), maxAd.revenue)
			}

			override fun onAdHidden(maxAd: MaxAd) {
				Logger.d("MultiMediation:", "banner: maxBannerModel: onAdHidden")
				isCurrentlyBeingShown = false
				bannerController.onAdClosed(adUnitName)
			}

			override fun onAdClicked(maxAd: MaxAd) {
				Logger.d("MultiMediation:", "banner: maxBannerModel: onAdClicked")
				bannerController.onAdClicked(adUnitName)

			}

			override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
				Logger.d("MultiMediation:", "banner: maxBannerModel: onAdLoadFailed: $adUnitName error:${error.message}")
				isLoaded = false
				bannerController.onAdFailedToLoad(adUnitName, error.message)
			}

			override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
				// An exception thrown by the controller here is reported rather than propagated
				// back into the SDK callback.
				try {
					Logger.d("MultiMediation:", "max: banner: onAdDisplayFailed: ${error.message}")
					bannerController.onAdDisplayFailed(adUnitName, error.message)
				} catch (e: Exception) {
					AdmonMediation.getInstance().reportException(e)
				}

			}

			override fun onAdCollapsed(maxAd: MaxAd) {
				Logger.d("MultiMediation:", "banner: maxBannerModel: onAdCollapsed")
				isCurrentlyBeingShown = false
				bannerController.onAdClosed(adUnitName)
			}

			override fun onAdExpanded(maxAd: MaxAd) {
				Logger.d("MultiMediation:", "banner: maxBannerModel: onAdExpanded")
				bannerController.onAdOpened(adUnitName, MaxFunctionality.getAdInfoFromAdObj(maxAd))
			}
		}
	}

	fun adjustHeight(userVariant: Int, flexiPadding: Double, networkName: String, shouldSendTracking: Boolean, isFlutterBanner: Boolean) {

	}

	/**
	 * Nothing is hidden when getHostActivity returns null. Stopping auto-refresh keeps the hidden
	 * view from loading new ads; showBannerAd can restart it.
	 */
	fun hideBannerAd() {
		getHostActivity()?.runOnUiThread {
			if (isFlutterBanner) {
				Logger.d("MultiMediation:", "bannerController: flutterBanner: going to hide")
			}
			primaryAdView?.visibility = View.GONE
			primaryAdView?.stopAutoRefresh()
		}
	}

	/**
	 * Called from loadBannerAd's UI-thread runnable, so the inner runOnUiThread runs immediately
	 * and the view is attached before its listener is set. Width matches the parent; height
	 * follows the adaptive banner size.
	 */
	private fun createBannerAdView(adUnitId: String, activity: Activity) {
		if (isFlutterBanner) {
			Logger.d("MultiMediation:", "bannerController: flutterBanner: creating flutter adUnit view")
		}
		Logger.d("MultiMediation:", "banner: maxBannerModel: creatingAdView: $adUnitName")
		primaryAdView = MaxAdView(adUnitId, activity)
		primaryAdView?.setBackgroundColor(activity.resources.getColor(android.R.color.transparent, activity.theme))
		// getAdaptiveSize gives dp; for example, 50 dp on a screen with density 2.0 becomes 100 px
		// through dpToPx.
		val heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).height
		val heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp)
		val adViewLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx)
		if (AdmonMediation.getInstance().admonConfig.mediationBannerPlacementAtTop()) { // Align ad view to top or bottom of screen
			adViewLayoutParams.gravity = Gravity.TOP
		} else {
			adViewLayoutParams.gravity = Gravity.BOTTOM
		}
		primaryAdView?.layoutParams = adViewLayoutParams
		activity.runOnUiThread {
			val parent = activity.findViewById<ViewGroup>(android.R.id.content)
			parent!!.addView(primaryAdView)
		}
		val maxBannerCallbacks = getBannerCallbacks()
		primaryAdView?.layoutParams = adViewLayoutParams
		primaryAdView?.setListener(maxBannerCallbacks)
		primaryAdView?.setRevenueListener(revenueListener)
		// Starts hidden; only showBannerAd makes it visible, even after a successful load.
		primaryAdView?.visibility = View.GONE
	}

	/**
	 * Floor and ceiling are handled independently, and each is skipped when its type is "no_floor"
	 * or "no_ceil". Otherwise a value that isValidString rejects falls back to "0.0" or "1000.0".
	 * For example, any other floorType with a rejected cpmFloor sends "0.0". Failures are
	 * reported, not thrown, so the load still goes ahead.
	 */
	private fun checkAndSetCeilFloor(adUnit: AdUnit) {
		try {
			if (adUnit.floorType != "no_floor") {
				var floorToAssign: String? = "0.0" // Default floor assignment
				if (MediationUtil.isValidString(adUnit.cpmFloor)) {
					floorToAssign = adUnit.cpmFloor
				}
				Logger.d("MultiMediation:", "banner: assigningFloorValue: $floorToAssign")
				primaryAdView?.setExtraParameter("jC7Fp", floorToAssign)
			}
			if (adUnit.ceilType != "no_ceil") {
				var ceilToAssign: String? = "1000.0" // Default ceil assignment
				if (MediationUtil.isValidString(adUnit.cpmCeil)) {
					ceilToAssign = adUnit.cpmCeil
				}
				Logger.d("MultiMediation:", "banner: assigningCeilValue: $ceilToAssign")
				primaryAdView?.setExtraParameter("mCv4b", ceilToAssign)
			}
		} catch (e: Exception) {
			AdmonMediation.getInstance().reportException(e)
		}
	}

	/**
	 * Uses the Flutter activity when this unit is a Flutter banner or the global MaxFunctionality
	 * flag is set. Either activity may be null, and callers treat that as failure.
	 */
	private fun getHostActivity(): Activity? {
		return if (isFlutterBanner || MaxFunctionality.shouldUseFlutterActivityForBanners()) {
			AdmonMediationSettings.getInstance().flutterActivity
		} else {
			AdmonMediationSettings.getInstance().activity
		}
	}

	/**
	 * Returns true once the work is posted to the UI thread, not when the ad loads; the load
	 * result arrives later through onAdLoaded or onAdLoadFailed. The view is created once and
	 * reused, so the first call fixes its adUnitId.
	 */
	fun loadBannerAd(adUnit: AdUnit, isAmazonEnabled: Boolean, shouldAutoRefresh: Boolean): Boolean {
		try {
			isFlutterBanner = adUnit.name.endsWith("_FL")
			if (isFlutterBanner) {
				Logger.d("MultiMediation:", "bannerController: flutterBanner: going to load flutter adUnit")
			}
			val activity = getHostActivity() ?: return false
			activity.runOnUiThread(Runnable {
				if (primaryAdView == null) {
					createBannerAdView(adUnit.adUnitId, activity)
				}
				checkAndSetCeilFloor(adUnit)
				// Auto-refresh is stopped before the new load and then set again according to
				// shouldAutoRefresh.
				primaryAdView?.stopAutoRefresh()
				// With the flag on, this method does not call loadAd itself; the view is handed to
				// MaxMediationAPSBanners instead.
				if (isAmazonEnabled && primaryAdView != null) {
					Logger.d("MultiMediation:", "banner: maxBannerModel: APS enabled, loading APS bids: $adUnitName")
					primaryAdView?.setPlacement(adUnitName)
					MaxMediationAPSBanners.getInstance().getAmazonBannerBids(primaryAdView!!)
				} else {
					primaryAdView?.setPlacement(adUnitName)
					primaryAdView?.loadAd()
				}
				if (shouldAutoRefresh) {
					primaryAdView?.startAutoRefresh()
				} else {
					primaryAdView?.stopAutoRefresh()
				}
				if (isFlutterBanner) {
					Logger.d("MultiMediation:", "bannerController: flutterBanner: after actual load")
				}
			})
			return true
		} catch (e: Exception) {
			AdmonMediation.getInstance().reportException(e)
		}
		return false
	}

	fun showBannerAd(shouldAutoRefresh: Boolean): Boolean {
		if (isFlutterBanner) {
			Logger.d("MultiMediation:", "flutterBanners: show reached max native")
		}
		Logger.d("MultiMediation:", "banner: maxBannerModel: showCall: $adUnitName")
		// Needs both a created view and a prior onAdLoaded; otherwise it returns false without
		// scheduling anything.
		if (primaryAdView != null && isLoaded) {
			try {
				val activity = getHostActivity() ?: return false
				activity.runOnUiThread(Runnable {
					try {
						if (isFlutterBanner) {
							Logger.d("MultiMediation:", "flutterBanners: final show")
							// A Flutter banner's view may have been detached from the window. It
							// is removed from any old parent before being re-added, because
							// addView throws for a view that still has a parent.
							if (primaryAdView != null && primaryAdView?.isAttachedToWindow == false) {
								Logger.d("MultiMediation:", "flutterBanners: ad view not attached")
								(primaryAdView?.parent as? ViewGroup)?.removeView(primaryAdView)
								(activity.findViewById<View>(android.R.id.content) as ViewGroup).addView(primaryAdView)
							}
						}
						primaryAdView?.visibility = View.VISIBLE
						// Flutter banners always auto-refresh when shown, whatever
						// shouldAutoRefresh says.
						if (shouldAutoRefresh || isFlutterBanner) {
							primaryAdView?.startAutoRefresh()
						} else {
							primaryAdView?.stopAutoRefresh()
						}
					} catch (e: Exception) {
						Logger.d("MultiMediation:", "flutterBanners: exception $e")
						AdmonMediation.getInstance().reportException(e)
					}
				})
				// True means only that the show was scheduled; exceptions inside the runnable are
				// just reported.
				return true
			} catch (e: Exception) {
				Logger.d("MultiMediation:", "flutterBanners: exception $e")
				AdmonMediation.getInstance().reportException(e)
			}

		}
		return false
	}

	/***
	 * @return False if banner could not be switched, True if banner is already switched or switched successfully.
	 */
	fun switchAttachedActivity(useFlutterActivity: Boolean): Boolean {
		// The flag lives in MaxFunctionality, so it changes the host activity for every banner
		// model. It is set even when this call then returns false.
		MaxFunctionality.setUseFlutterActivityForBanners(useFlutterActivity)
		val activityToAttach = getHostActivity() ?: return false
		val adView = primaryAdView ?: return true // Nothing to do
		activityToAttach.runOnUiThread(Runnable {
			val newParent = activityToAttach.findViewById<View>(android.R.id.content) as ViewGroup
			val currentParent = (adView.parent as? ViewGroup)
			// The view is moved only when its parent differs, so an already attached view is left
			// in place.
			if (currentParent != newParent) {
				(adView.parent as? ViewGroup)?.removeView(adView)
				newParent.addView(adView)
			}
		})
		return true
	}

	/**
	 * Reflects the last load callback only; hiding the banner does not reset it.
	 */
	fun isBannerLoaded(): Boolean {
		return isLoaded
	}

}
