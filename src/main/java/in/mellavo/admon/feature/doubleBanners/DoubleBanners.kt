/*
 * Decides whether a tablet user gets two banner positions, "left" and "right", and then drives
 * showing, hiding, loading, reloading and refreshing banner ad units through a
 * DoubleBannersInterface. initialize parses the runtime config and then sets featureEnabled, and
 * every show, hide and load entry point does nothing until that flag is true. show sends each
 * position through checkAndShowPlacement, which picks a unit and hands it to showPlacement. For
 * users eligible for multiple banners, a successful show schedules a reload through checkAndLoad
 * and a refresh through refreshCall, which calls checkAndShowPlacement again. The per-position
 * maps and the ad unit flags (loaded, loadInProgress, loadScheduled, showScheduled) are shared by
 * all of these paths, and every flag change is written back through updateNameToAdUnitMap.
 */
package `in`.mellavo.admon.feature.doubleBanners

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediation.Companion.getInstance
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitBanner
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DoubleBanners : FeatureInterface {
    /**
     * Set true only by updateEligibility and never set back to false here, so a later failing
     * eligibility check leaves the feature on.
     */
    private var featureEnabled = false

    /**
     * Stays null until setDoubleBannersInterface is called; every call through it uses ?. so
     * before that, nothing is shown, hidden or loaded, and lookups and intervals fall back to
     * null, false or 0.
     */
    private var _doubleBannersInterface: DoubleBannersInterface? = null
    /**
     * Set only by changePosition and never cleared, so after the first call every show applies
     * bannerPlacementAtTop again.
     */
    private var shouldChangeBannerPosition = false
    private var bannerPlacementAtTop = false
    private var doubleBannersRuntime = DoubleBannersRuntime()

    /**
     * One flag covers both Flutter positions: show(true) sets it and a Flutter hide clears it,
     * unlike shouldShow, which is kept per position.
     */
    private var shouldShowFlutterBanner: Boolean = false

    /**
     * Keyed by "left" and "right"; a missing key counts as not requested, while checkAndLoad
     * reacts only to an explicit false.
     */
    private var shouldShow: MutableMap<String, Boolean> = mutableMapOf()
    // The positions wanted when the app paused, which onAppPause turns off and onAppResume shows again.
    private var shouldShowBeforePause: MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Name of the native unit currently shown at each position, or "" after a hide; Flutter
     * banners are never recorded here.
     */
    private var placementNameInView: MutableMap<String?, String?> = mutableMapOf()
    /**
     * Time of the last show at each position; refresh intervals are added to it directly to work
     * out when the next show is due.
     */
    private var bannerShownAt: MutableMap<String?, Long> = mutableMapOf()
    private var nextBannerAt: MutableMap<String?, Long> = mutableMapOf()
    /**
     * Interval recorded at the last successful show, which holds the unit in view at that position
     * until it has passed.
     */
    private var lastShownBannerRefreshInterval: MutableMap<String?, Int?> = mutableMapOf()
    /**
     * True at start and after hide(); it is passed to showBanner, and the first successful show
     * clears it.
     */
    private var isHidden = true

    /**
     * mutex1 serializes checkAndShowPlacement and mutex2 serializes refreshCall, so two positions
     * or overlapping callbacks cannot interleave their read-modify-write of the maps.
     */
    private val mutex1 = Mutex()
    private val mutex2 = Mutex()

    override suspend fun initialize() {
        Logger.d("Feature:", "doubleBanners: initialize")
        // Eligibility depends on the parsed runtime, so a runtime that fails to load leaves the
        // feature disabled.
        if (!this.loadRuntime()) return
        this.updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val runtime1 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_2_banner_on_tablets_set1")
        val runtime2 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_2_banner_on_tablets_set2")
        // Both config sets are parsed as one string joined by "##"; for example, "a" and "b"
        // become "a##b".
        val combinedRuntime = runtime1 + "##" + runtime2
        val status = doubleBannersRuntime.loadRuntimes(combinedRuntime)
        FeatureHealth.checkRuntime("DoubleBanners", status, combinedRuntime, doubleBannersRuntime.toString())
        return status
    }

    /**
     * All three checks run even after one fails, so every failing reason is reported. Reasons are
     * joined by "@"; the calendar check adds two values, so a non-tablet user on day 3 with
     * minDiff 5 reports "tablet_user@calendar_day" with values "false@3@5".
     */
    override suspend fun updateEligibility() {
        val strBuilderReason = StringBuilder()
        val strBuilderValues = StringBuilder()
        val calendarDays = PrebidUtils.calendarDay(AdmonMediation.Companion)
        var flag = true
        if (!getInstance().applicationData.cachedIsTabletOrIPad) {
            Logger.d("Feature:", "doubleBanners: user is not tablet or iPad user")
            strBuilderReason.append("tablet_user")
            strBuilderValues.append(getInstance().applicationData.cachedIsTabletOrIPad)
            flag = false
        }
        if (doubleBannersRuntime.runtimeId < 0) {
            Logger.d("Feature:", "doubleBanners: user not eligible because of variants")
            if (strBuilderReason.isNotEmpty()) strBuilderReason.append("@")
            strBuilderReason.append("runtime_variant")
            if (strBuilderValues.isNotEmpty()) strBuilderValues.append("@")
            strBuilderValues.append(doubleBannersRuntime.runtimeId)
            flag = false
        }
        // A minDiff of -1 always fails; otherwise, with minDiff 2, calendar day 1 fails and day 2
        // passes.
        if (doubleBannersRuntime.minDiff == -1 || calendarDays < doubleBannersRuntime.minDiff) {
            Logger.d("Feature:", "doubleBanners: user not eligible because of min diff")
            if (strBuilderReason.isNotEmpty()) strBuilderReason.append("@")
            strBuilderReason.append("calendar_day")
            if (strBuilderValues.isNotEmpty()) strBuilderValues.append("@")
            strBuilderValues.append("$calendarDays@" + doubleBannersRuntime.minDiff)
            flag = false
        }
        FeatureHealth.checkEligibility("DoubleBanners", flag, strBuilderReason.toString(), strBuilderValues.toString())
        if (!flag) return
        Logger.d("Feature:", "doubleBanners: user eligible for feature")
        featureEnabled = true
    }


    /**
     * Clears the show request before anything else, so pending refresh and load paths stop showing
     * at this position. Returns false when the feature is off or no unit is found, and true
     * otherwise. Flutter units are looked up by position through banner_0 or banner_1.
     */
    private fun checkAndHide(position: String, isFlutterAd: Boolean = false): Boolean {
        Logger.d("Feature:", "doubleBanners: hide")

        if (!featureEnabled) return false

        if(isFlutterAd) {
            shouldShowFlutterBanner = false
        } else {
            shouldShow[position] = false
        }

        Logger.d("Feature:", "doubleBanners: Coming here to hide banner ad $placementNameInView")


        // A native position with nothing in view has nothing to hide, which counts as success.
        if (!isFlutterAd && !MediationUtil.isValidString(placementNameInView[position])) return true

        val adUnit = if(isFlutterAd) {
            _doubleBannersInterface?.getFlutterBannerAdUnit(getFlutterAdUnitIdForPosition(position))
        } else {
            getBannerAdUnitForName(placementNameInView[position] ?: "")
        }

        if (adUnit == null) {
            Logger.w(
                "Feature:",
                "doubleBanners: adUnit not present for banner in hide $placementNameInView",
            )
            return false
        }
        if(!isFlutterAd) {
            // Clearing the name sends the next checkAndShowPlacement for this position into its
            // nothing-in-view branch.
            placementNameInView[position] = ""
        }

        _doubleBannersInterface?.hideBanner(adUnit, isFlutterAd)
        return true
    }

    /**
     * Flutter units are shown as soon as a Flutter banner has been requested. A native unit is
     * placed only when both positions are requested. If left shows a different valid unit, this
     * unit goes right, but only when right is empty or already shows it; otherwise it goes left.
     * For example, with banner_0 on the left and the right empty, a loaded banner_1 goes right.
     */
    fun onAdLoaded(adUnit: AdUnitBanner?) {
        if (!featureEnabled) return
        if (adUnit == null) {
            Logger.w("Feature:", "doubleBanners: adUnit not present for banner in onAdLoaded")
            return
        }

        Logger.d("Feature:", "doubleBanners: adsSdk: onAdLoaded: ${adUnit.adUnitId} and currently showing: ${placementNameInView} ${adUnit.isFlutterBanner}")


        if (shouldShowFlutterBanner && adUnit.isFlutterBanner) {
            val position = getPositionForFlutterAdUnit(adUnit)
            showPlacement(adUnit.adUnitId, position, true)
            return
        }


        if (shouldShow["left"] == true) {
            if (shouldShow["right"] == true) {
                // Runs in a coroutine because checkAndShowPlacement suspends on its mutex; without
                // multiple-banner eligibility, showPlacement is called directly instead.
                ExecutorUtil.launchDefault({
                    if (adUnit.name != placementNameInView["left"] && MediationUtil.isValidString(placementNameInView["left"])) {
                        if (adUnit.name == placementNameInView["right"] || !MediationUtil.isValidString(placementNameInView["right"])) {
                            if (_doubleBannersInterface?.getIsUserEligibleForMultipleBanners() == true) {
                                checkAndShowPlacement(adUnit, "right")
                            } else {
                                showPlacement(adUnit.adUnitId, "right")
                            }
                        }
                    } else {
                        if (_doubleBannersInterface?.getIsUserEligibleForMultipleBanners() != true) {
                            showPlacement(adUnit.adUnitId, "left")
                        } else {
                            checkAndShowPlacement(adUnit, "left")
                        }
                    }
                })
            }
        }
    }

    fun onAdLoadFailed(adUnitId: String) {
        if (!getIsFeatureEnabled()) return
        Logger.d("Feature:", "doubleBanners: Banner load failed $adUnitId")
        val mediationUtil = getInstance().mediation.decisionMaker
        val adUnit: AdUnit? = mediationUtil?.getAdUnitForAdUnitId(adUnitId)
        if (adUnit == null) {
            Logger.w(
                "Feature:",
                "doubleBanners: adUnit not present for banner in onAdLoadFailed $adUnitId",
            )
            return
        }


        // Retries happen only for users eligible for multiple banners, with forceSetCeil true and
        // reason "retry_request". A retryCount of 0 waits 1000 ms, 3 waits 8000 ms, and 6 or more
        // waits 64000 ms.
        if (_doubleBannersInterface?.getIsUserEligibleForMultipleBanners() == true) {
            // exponential backoff: 2^retryCount seconds, capped at 2^6
            var runAfterMs = (Math.pow(2.0, Math.min(6.0, (adUnit.retryCount).toDouble())) * 1000).toLong()
            ExecutorUtil.scheduleTask(
                {
                    checkAndLoad(adUnit.adUnitId, true, "retry_request")
                },
                runAfterMs,
                { e ->
                    Logger.e("Feature:", "doubleBanners: exception while scheduling load call after load fail", e)
                },
            )
        }
    }

    /**
     * Called with null from show and with a unit from onAdLoaded and refresh tasks. A null call
     * for a position that is already requested only reapplies the banner position, so repeated
     * show calls keep the current banner. While the app is paused, users eligible for multiple
     * banners get no show.
     */
    private suspend fun checkAndShowPlacement(adUnitToShow: AdUnitBanner?, position: String) {
        mutex1.withLock {
            Logger.d("Feature:", "doubleBanners: checkAndShowPlacement: adUnitToShow - $adUnitToShow $position")

            if (!featureEnabled) return

            if (adUnitToShow == null) {
                if (shouldShow[position] == true) {
                    if (shouldChangeBannerPosition) {
                        _doubleBannersInterface?.changeBannersPosition(bannerPlacementAtTop)
                    }
                    return
                }
            }
            if (getInstance().applicationData.appPause) {
                if (_doubleBannersInterface?.getIsUserEligibleForMultipleBanners() == true) return
            }
            shouldShow[position] = true

            val currentTime = MediationUtil.getCurrentTimestamp()
            var adShowStatus = false

            // The id returned for argument 2 becomes the default candidate, which the branches
            // below may keep, replace or drop.
            val adUnitIdToShow = getInstance().mediation.getAdUnitIdWithBestLoadedCpm(2)
            Logger.d("Feature:", "doubleBanners: show: ${adUnitToShow} ${adUnitIdToShow} ${placementNameInView}")
            var adUnitWithMaxBid = getBannerAdUnitForAdUnitId(adUnitIdToShow)
            Logger.d("Feature:", "doubleBanners: show: ${adUnitWithMaxBid?.getJSONObject().toString()}")
            val lastShownBannerTime:Long = bannerShownAt[position] ?: 0
            val intervalTime = lastShownBannerRefreshInterval[position] ?: 0

            // Example: with a banner last shown at 100 and an interval of 30, a refresh arriving
            // at 120 takes the second branch, which only reshows the same unit, while one at 130
            // falls through to the replace branch.
            if (!MediationUtil.isValidString(placementNameInView[position])) {
                // nothing in view at this position: show the best loaded banner
                if ((shouldShow[position] != true) || (adUnitWithMaxBid == null)) {
                    return
                }
            } else if ((adUnitToShow != null) &&
                ((_doubleBannersInterface?.getIsUserEligibleForMultipleBanners() != true) ||
                        (currentTime < (lastShownBannerTime + intervalTime))) // refresh interval has not passed
            ) {
                // only the ad unit already in view may be shown again here
                if (placementNameInView[position] != adUnitToShow.name) return
                adUnitWithMaxBid = getBannerAdUnitForName(placementNameInView[position] ?: "")
                if (adUnitWithMaxBid == null) return
                adUnitWithMaxBid.showScheduled = false
                updateNameToAdUnitMap(adUnitWithMaxBid)

            } else {
                // Replace branch: the current unit is hidden only when a candidate exists. If the
                // current unit has loaded again, it is kept and the candidate is dropped.
                val adUnitNotToShow = getBannerAdUnitForName(placementNameInView[position] ?: "")
                Logger.d("Feature:", "doubleBanners: going to check hide of ${adUnitNotToShow?.name}")

                if (adUnitNotToShow != null && adUnitWithMaxBid != null) _doubleBannersInterface?.hideBanner(adUnitNotToShow)

                if (adUnitNotToShow != null && adUnitNotToShow.loaded == true) {
                    adUnitNotToShow.showScheduled = false
                    updateNameToAdUnitMap(adUnitNotToShow)
                    adUnitWithMaxBid = adUnitNotToShow
                }
            }

            if (adUnitWithMaxBid != null) {
                // The show time is recorded before showPlacement runs, so it is set even when that
                // show fails.
                bannerShownAt[position] = currentTime
                adShowStatus =  showPlacement(adUnitWithMaxBid.adUnitId, position)
            }

            if (adShowStatus) {
                if (_doubleBannersInterface?.getIsUserEligibleForMultipleBanners() == true && adUnitWithMaxBid != null) {
                    lastShownBannerRefreshInterval[position] = getRefreshInterval()
                    val adUnitToShow: AdUnitBanner = adUnitWithMaxBid
                    // loadScheduled makes checkAndLoad refuse this unit, which blocks a second
                    // reload from being queued; the task below clears it first so its own
                    // checkAndLoad call is accepted.
                    if (!adUnitToShow.loadScheduled) {
                        adUnitToShow.loadScheduled = true
                        updateNameToAdUnitMap(adUnitToShow)

                        // calculating values and scheduling reload call
                        val runAfterMs = (getReloadInterval() * 1000).toLong()
                        val finalAdUnitToShow = adUnitToShow
                        // The reload interval is in seconds; a value of 20 schedules this task
                        // after 20000 ms.
                        ExecutorUtil.scheduleTask({
                            finalAdUnitToShow.loadScheduled = false
                            updateNameToAdUnitMap(finalAdUnitToShow)
                            Logger.d("Feature:", "doubleBanners: reload call for ${position} position ${finalAdUnitToShow.name} at time ${MediationUtil.getCurrentTimestamp()}")
                            checkAndLoad(finalAdUnitToShow.adUnitId, false, "view")
                        }, runAfterMs, { e ->
                            Logger.e("Feature:", "doubleBanners: exception while performing reload call", e)
                        })

                    }

                    // showScheduled allows only one pending refresh per unit; the refresh task and
                    // the reshow branch above clear it again.
                    if (!adUnitToShow.showScheduled) {
                        adUnitToShow.showScheduled = true
                        updateNameToAdUnitMap(adUnitToShow)
                        refreshCall(adUnitToShow, position)
                    }
                }
            }
        }
    }

    /**
     * Sets the next due time to the last show time plus the refresh interval (shown at 100 with
     * interval 30 gives 130) and schedules the check after the same interval in milliseconds. The
     * task re-enters checkAndShowPlacement only if the due time has passed and the position is
     * still requested.
     */
    private suspend fun refreshCall(adUnitShown: AdUnitBanner, position: String) {
        mutex2.withLock {
            var lastShownAt = bannerShownAt[position] ?: 0
            nextBannerAt[position] = lastShownAt + getRefreshInterval()
            var nextShowAt = nextBannerAt[position] ?: 0

            val runAfterMs = (getRefreshInterval() * 1000).toLong()
            val banner = adUnitShown
            ExecutorUtil.scheduleTask({
                // When left's refresh is already due and left is still requested, the right
                // refresh is scheduled again for the unit in view at the right instead of running
                // now.
                if (position == "right") {
                    var nextLeftShowTs = nextBannerAt["left"] ?: 0
                    if (nextLeftShowTs <= MediationUtil.getCurrentTimestamp() && shouldShow["left"] == true) {
                        getBannerAdUnitForName(
                            placementNameInView["right"] ?: ""
                        )?.let { refreshCall(it, "right") }
                        return@scheduleTask
                    }
                }
                Logger.d("Feature:", "doubleBanners: refresh call for ${position} position ${banner.name} at time ${MediationUtil.getCurrentTimestamp()}")
                // showScheduled is cleared before the due and request checks, so a skipped refresh
                // does not block the next one from being scheduled.
                banner.showScheduled = false
                updateNameToAdUnitMap(banner)
                if (nextShowAt > MediationUtil.getCurrentTimestamp()) return@scheduleTask
                if (shouldShow[position] != true) return@scheduleTask
                checkAndShowPlacement(banner, position)
            }, runAfterMs, { e ->
                Logger.e("Feature:", "doubleBanners: exception while performing refresh call", e)
            })
        }
    }

    /**
     * Because of &&, the right position is processed only when hiding the left returns true.
     * isHidden is set either way.
     */
    fun hide(isFlutterAd: Boolean = false): Boolean {
        Logger.d("Feature:", "doubleBanners: hide from game isFlutterAd=${isFlutterAd}")

        val hidden = checkAndHide("left", isFlutterAd) && checkAndHide("right", isFlutterAd)
        isHidden = true
        return hidden
    }

    /**
     * Returns true at once and does the work in a coroutine, handling left before right. The
     * Flutter path passes an empty id because showPlacement derives the id from the position.
     */
    fun show(isFlutterAd: Boolean): Boolean {
        ExecutorUtil.launchDefault({
            Logger.d("Feature:", "doubleBanners: show: placement from game")
            if(isFlutterAd) {
                shouldShowFlutterBanner = true
                showPlacement("", "left", true)
                showPlacement("", "right", true)
            } else {
                checkAndShowPlacement(null, "left")
                checkAndShowPlacement(null, "right")
            }
        })
        return true
    }

    /**
     * A Flutter show first resolves the id from the position and creates the view. Any unit still
     * loading is refused; a unit that is not loaded triggers a load with reason
     * "force_retry_request" and is not shown. A successful show marks the unit not loaded with
     * zero revenue, so this load is not shown again and checkAndLoad will accept a new request for
     * it.
     */
    private fun showPlacement(adUnitId: String, position: String, isFlutterAd: Boolean = false): Boolean {
        Logger.d("Feature:", "doubleBanners: showPlacement: adUnitId - $adUnitId isFlutterAd=${isFlutterAd}")

        if (!featureEnabled) return false

        var _adUnitId = adUnitId
        if(isFlutterAd) {
            _adUnitId = getFlutterAdUnitIdForPosition(position)
            val adUnit = getBannerAdUnitForAdUnitId(_adUnitId)
            if(adUnit == null) {
                return false
            }
            _doubleBannersInterface?.createBannerAdView(adUnit,true)
        }

        // The stored top or bottom placement is applied before every show once changePosition has
        // been called, even if the show then fails.
        if (shouldChangeBannerPosition) _doubleBannersInterface?.changeBannersPosition(
            bannerPlacementAtTop,
            isFlutterAd
        )


        val adUnit = if(isFlutterAd) {
            _doubleBannersInterface?.getFlutterBannerAdUnit(_adUnitId)
        } else {
            getBannerAdUnitForAdUnitId(_adUnitId)
        }
        if (adUnit == null) {
            Logger.d("Feature:", "doubleBanners: adUnit not present for banner in show $_adUnitId")
            return false
        }
        Logger.d("Feature:", "doubleBanners: Coming here to show banner ad at ${position} for ${adUnit.name} at time ${MediationUtil.getCurrentTimestamp()}")


         if (adUnit.loadInProgress) {
            Logger.d("Feature:", "doubleBanners: Load already in progress $_adUnitId")
            return false
        }


        // adUnit has to be loaded to show
        if (!adUnit.loaded) {
            Logger.d("Feature:", "doubleBanners: adUnit not loaded $_adUnitId")
            checkAndLoad(_adUnitId, false, "force_retry_request", isFlutterAd)
            return false
        }

        if(!isFlutterAd) {
            placementNameInView[position] = adUnit.name
        }
        adUnit.incViewCount()
        adUnit.position = position

        _doubleBannersInterface?.showBanner(adUnit, isFlutterAd, position, isHidden)
        adUnit.setViewTimeStamp()
        adUnit.setRevenue(0.0)
        adUnit.setLoaded(false)
        updateNameToAdUnitMap(adUnit)
        // From here on, showBanner receives false until hide() is called.
        isHidden = false

        return true
    }


    private fun getFirstBannerName(): String {
        // Gives "banner_0", which checkAndLoad loads when it gets no valid id.
        return "BANNER".lowercase()+"_0"
    }

    private fun getFlutterAdUnitIdForPosition(position: String): String {
        // "left" maps to banner_0 and "right" to banner_1; any other position, or a missing unit,
        // gives "".
        if(position == "left") {
            return getBannerAdUnitForName("banner_0")?.adUnitId ?: ""
        } else if(position == "right") {
            return getBannerAdUnitForName("banner_1")?.adUnitId ?: ""
        }

        return ""
    }

    /**
     * An invalid id falls back to banner_0, a Flutter id is resolved through the interface, and
     * any other id is looked up in the mediation registry. The call is skipped while a unit is
     * loading, has a reload scheduled or is already loaded. Otherwise the unit is marked in
     * progress and timestamped before loadBanner, and the method returns loadBanner's result, or
     * false when there is no interface.
     */
    fun checkAndLoad(adUnitId: String?, forceSetCeil: Boolean, requestReason: String, isFlutterAd: Boolean = false): Boolean {
        Logger.d("Feature:", "doubleBanners: checkAndLoad: adUnitId - $adUnitId forceSetCeil - $forceSetCeil")

        if (!featureEnabled) return false
        Logger.d("Feature:", "doubleBanners: Calling to load banner $adUnitId")

        val adUnit = if(!MediationUtil.isValidString(adUnitId)) {
            getBannerAdUnitForName(getFirstBannerName())
        } else if(isFlutterAd) {
            _doubleBannersInterface?.getFlutterBannerAdUnit(adUnitId  ?: "")
        } else {
            getBannerAdUnitForAdUnitId(adUnitId  ?: "")
        }


        if (adUnit == null) {
            Logger.d(
                "Feature:",
                "doubleBanners: adUnit not present for multiple banner in load $adUnitId",
            )
            return false
        }

        if (adUnit.loadInProgress) {
            Logger.d("Feature:", "doubleBanners: Load is in progress $adUnitId")
            return false
        }

        if (adUnit.loadScheduled) {
            Logger.d("Feature:", "doubleBanners: Load is already scheduled $adUnitId")
            return false
        }

        if (adUnit.loaded) {
            Logger.d("Feature:", "doubleBanners: Banner already loaded")
            return false
        }
        adUnit.updateDataBeforeRequest(requestReason)

        adUnit.setLoadInProgress(true)
        adUnit.setRequestTimeStamp()
        updateNameToAdUnitMap(adUnit)
        Logger.d("Feature:", "doubleBanners: Load call for $adUnitId")

        val retValue = _doubleBannersInterface?.loadBanner(adUnit, forceSetCeil, requestReason, isFlutterAd) ?: false
        // When either position has been explicitly turned off, both are hidden again after the
        // request.
        if (shouldShow["left"] == false || shouldShow["right"] == false) {
            checkAndHide("left", isFlutterAd)
            checkAndHide("right", isFlutterAd)
        }
        return retValue
    }

    /**
     * Every flag or state change on a unit goes through here to the mediation registry, which the
     * lookups below read from.
     */
    private fun updateNameToAdUnitMap(adUnit: AdUnitBanner?) {
        if (adUnit == null) return
        getInstance().mediation.updateNameToAdUnitMap(adUnit)
    }

    /**
     * Anything that is not an AdUnitBanner, including a missing unit, comes back as null.
     */
    private fun getBannerAdUnitForName(key: String): AdUnitBanner? {
        val adUnit = getInstance().mediation.getAdUnitForName(key)
        return if (adUnit is AdUnitBanner) adUnit else null
    }

    private fun getBannerAdUnitForAdUnitId(key: String): AdUnitBanner? {
        val adUnit = getInstance().mediation.getAdUnitForAdUnitId(key)
        return if (adUnit is AdUnitBanner) adUnit else null
    }

    fun changePosition(mediationBannerPlacementAtTop: Boolean) {
        shouldChangeBannerPosition = true
        bannerPlacementAtTop = mediationBannerPlacementAtTop
    }

    /**
     * When limitedAdTypesInit is enabled at phase 2 or higher with a positive rate, that rate is
     * used alone; otherwise the interface interval and the runtime's additional interval are
     * summed. For example, 30 plus 15 gives 45, while phase 2 with rate 60 gives 60. With no
     * interface, the base is 0.
     */
    private fun getRefreshInterval(): Int {
        if (getInstance().featureController.limitedAdTypesInit.isFeatureEnabled
        ) {
            val admonFeature = getInstance().featureController.limitedAdTypesInit
            val activePhase = admonFeature.currentPhase
            val bannerRefreshRate = admonFeature.bannerRefreshRate
            if (activePhase >= 2 && bannerRefreshRate > 0) {
                return bannerRefreshRate
            }
        }
        val refreshInterval = (_doubleBannersInterface?.getBannerRefreshInterval() ?: 0)
        val runTimeRefreshInterval = doubleBannersRuntime.additionalRefreshInterval
        return runTimeRefreshInterval + refreshInterval
    }

    fun getIsFeatureEnabled(): Boolean {
        return featureEnabled
    }

    val isFeatureEnabled: Boolean
        get() = featureEnabled

    fun setDoubleBannersInterface(doubleBannersInterface: DoubleBannersInterface) {
        _doubleBannersInterface = doubleBannersInterface
    }

    /**
     * Reads the runtime switch, which differs from the interface's
     * getIsUserEligibleForMultipleBanners that the show and retry logic use.
     */
    fun getIsMultipleBannersEligible(): Boolean {
        return doubleBannersRuntime.multipleBannersSwitch
    }

    /**
     * Follows the same rules as getRefreshInterval but with reload values; for example, an
     * interface reload of 20 plus an additional 10 gives 30.
     */
    fun getReloadInterval(): Int {
        if (getInstance().featureController.limitedAdTypesInit.isFeatureEnabled
        ) {
            val admonFeature = getInstance().featureController.limitedAdTypesInit

            val activePhase = admonFeature.currentPhase
            val bannerRefreshRate = admonFeature.bannerRefreshRate

            if (activePhase >= 2 && bannerRefreshRate > 0) {
                return bannerRefreshRate
            }
        }
        val reloadInterval = (_doubleBannersInterface?.getBannerReloadInterval() ?: 0)
        val runTimeReloadInterval = doubleBannersRuntime.additionalReloadInterval
        return runTimeReloadInterval + reloadInterval
    }

    fun updateAdUnit(placementName: String, adUnitIds: List<String>) {
        _doubleBannersInterface?.updateAdUnit(placementName, adUnitIds)
    }

    fun init() {
        _doubleBannersInterface?.initialiseAdUnits()
    }

    /**
     * Does the reverse of getFlutterAdUnitIdForPosition; any other name gives "", which
     * showPlacement then maps to an empty id.
     */
    fun getPositionForFlutterAdUnit(adUnit: AdUnitBanner): String {
        val adUnitName = adUnit.name
        if(adUnitName == "banner_0") {
            return "left"
        } else if(adUnitName == "banner_1") {
            return "right"
        }
        return ""
    }

    fun onAppPause() {
        if(!getIsFeatureEnabled()) return
        // The banner adapter's second call for the same pause finds both positions off and keeps
        // what the first call saved.
        if (this.shouldShow.containsValue(true)) this.shouldShowBeforePause = this.shouldShow.toMutableMap()
        // Turning both positions off stops refresh tasks and onAdLoaded from showing while paused.
        this.shouldShow["left"] = false
        this.shouldShow["right"] = false
    }

    fun onAppResume() {
        if(!getIsFeatureEnabled()) return
        // A resume with no pause before it reads the current positions.
        val wasShown = this.shouldShowBeforePause.ifEmpty { this.shouldShow }
        this.shouldShowBeforePause = mutableMapOf()
        // A single show(false) call requests both positions, even when only one of them was on
        // before the pause.
        if (wasShown["left"] == true) {
            this.show(false)
        } else if (wasShown["right"] == true) {
            this.show(false)
        }

        // Pause does not clear the Flutter flag, so a Flutter banner that was requested is shown
        // again on every resume.
        if(shouldShowFlutterBanner) {
            this.show(true)
        }
    }
}
