/*
 * Connects the mediation layer's rewarded video, interstitial and banner calls to the InMobi SDK.
 * Static state makes one InMobi SDK init serve every adapter instance. An atomic flag lets only
 * the first init request call InMobiSdk.init, and instances that ask before init finishes add
 * themselves to a static listener set to hear the outcome. Each instance keeps per-placement maps
 * of mediation listeners and InMobi ad objects. Init calls store the listener, each load builds a
 * new ad object on the UI thread and replaces the map entry, and show and ready checks read that
 * entry back.
 */
package com.ironsource.adapters.inmobi;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.environment.ContextProvider;
import com.ironsource.mediationsdk.AbstractAdapter;
import com.ironsource.mediationsdk.AdapterUtils;
import com.ironsource.mediationsdk.INetworkInitCallbackListener;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IntegrationData;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.LoadWhileShowSupportState;
import com.ironsource.mediationsdk.logger.IronLog;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.metadata.MetaData;
import com.ironsource.mediationsdk.metadata.MetaDataUtils;
import com.ironsource.mediationsdk.sdk.BannerSmashListener;
import com.ironsource.mediationsdk.sdk.InterstitialSmashListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.ironsource.mediationsdk.utils.ErrorBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter instance for one provider name, reporting SDK init results through
 * INetworkInitCallbackListener; privacy values and init state are static, so every instance sees
 * the same values.
 */
public class InMobiAdapter extends AbstractAdapter implements INetworkInitCallbackListener {
    // base params
    public static InitState mInitState = InitState.INIT_STATE_NONE;
    /**
     * Instances are added only while the init state is NONE or IN_PROGRESS; since the set is
     * static it holds instances of every ad unit waiting on the single SDK init.
     */
    public static HashSet<INetworkInitCallbackListener> initCallbackListeners = new HashSet<>();
    /**
     * Flipped by compareAndSet in initSDK so only one caller reaches InMobiSdk.init; it is never
     * cleared in this class, so later requests only register as listeners or answer from
     * mInitState.
     */
    private static AtomicBoolean mAlreadyInitiated = new AtomicBoolean(false);
    /**
     * Error code reported by reloadBanner when no banner object exists for the placement.
     */
    public static int BN_FAILED_TO_RELOAD_ERROR_CODE = 103;

    // default params
    private static final String VERSION = "4.3.16";
    private static final String GitHash = "a95525ffd";
    /**
     * Holds "true" or "false" from setConsent, or null if consent was never set; getConsentObject
     * reads it for the init call and for later consent updates.
     */
    private static String mConsentCollectingUserData = null;
    /**
     * Age restriction received before init succeeded; onNetworkInitCallbackSuccess applies it once
     * the SDK is ready.
     */
    private static Boolean mAgeRestrictionCollectingUserData = null;
    /**
     * Null means no CCPA value was given, and getExtrasMap then leaves the do-not-sell key out
     * entirely.
     */
    private static Boolean mDoNotSellCollectingUserData = null;

    /**
     * Extras key under which getExtrasMap sends the CCPA flag as "1" or "0".
     */
    private static final String INMOBI_DO_NOT_SELL_KEY = "do_not_sell";

    /**
     * Either this key or the next one, matched case-insensitively, sets the age-restricted flag.
     */
    private static final String META_DATA_INMOBI_AGE_RESTRICTED = "inMobi_AgeRestricted";
    private static final String META_DATA_INMOBI_CHILD_DIRECTED = "LevelPlay_Child_Directed";


    // Rewarded Video members
    private final String ACCOUNT_ID = "accountId";
    /**
     * Config key holding the placement ID; it must parse as a long because InMobi ad objects are
     * built from a numeric placement.
     */
    private final String PLACEMENT_ID = "placementId";
    /**
     * Rewarded video is served through InMobiInterstitial objects, keyed by placement ID string.
     */
    private ConcurrentHashMap<String, InMobiInterstitial> mPlacementToRewardedVideoAd;
    /**
     * Listener stored for each rewarded placement at init; loads and init callbacks look it up
     * here rather than using a caller's argument.
     */
    private ConcurrentHashMap<String, RewardedVideoSmashListener> mRewardedVideoPlacementToListenerMap;

    // Interstitial members
    private ConcurrentHashMap<String, InMobiInterstitial> mPlacementToInterstitialAd;
    /**
     * Interstitial listeners stored at init, notified from onNetworkInitCallbackSuccess or
     * onNetworkInitCallbackFailed.
     */
    private ConcurrentHashMap<String, InterstitialSmashListener> mInterstitialPlacementToListenerMap;

    // Banner members
    private ConcurrentHashMap<String, InMobiBanner> mPlacementToBannerAd;
    /**
     * Banner listeners stored at init; reloadBanner also uses them to report a missing banner.
     */
    private ConcurrentHashMap<String, BannerSmashListener> mBannerPlacementToListenerMap;

    /**
     * Rewarded placements that came through initRewardedVideoWithCallback; the init callbacks
     * check this set to send init events instead of starting a load or reporting availability.
     */
    private CopyOnWriteArraySet<String> mRewardedVideoPlacementsForInitCallbacks;

    /**
     * C'tor
     *
     * @param providerName Adapter name
     */
    private InMobiAdapter(String providerName) {
        // Every map is concurrent because mediation calls and the Runnables posted to the UI
        // thread touch them from different threads.
        super(providerName);

        mPlacementToRewardedVideoAd = new ConcurrentHashMap<>();
        mRewardedVideoPlacementToListenerMap = new ConcurrentHashMap<>();
        mPlacementToInterstitialAd = new ConcurrentHashMap<>();
        mInterstitialPlacementToListenerMap = new ConcurrentHashMap<>();
        mPlacementToBannerAd = new ConcurrentHashMap<>();
        mBannerPlacementToListenerMap = new ConcurrentHashMap<>();
        mRewardedVideoPlacementsForInitCallbacks = new CopyOnWriteArraySet<>();

        // Declares that a new load may run while another ad is showing, tracked per instance.
        mLWSSupportState = LoadWhileShowSupportState.LOAD_WHILE_SHOW_BY_INSTANCE;
    }

    /**
     * start Adapter
     * @param providerName
     * @return InMobi adapter instance
     */
    public static InMobiAdapter startAdapter(String providerName) {
        // Factory the mediation layer calls; each call yields a separate instance with empty maps.
        return new InMobiAdapter(providerName);
    }

    /**
     * get the integration data of the adapter
     * @return integration data
     */
    public static IntegrationData getIntegrationData(Activity activity) {
        // Reports the activity and external library the integration needs, for integration checks.
        IntegrationData ret = new IntegrationData("InMobi", VERSION);

        // Activity name the InMobi SDK uses to display full-screen ads.
        ret.activities = new String[]{"com.inmobi.ads.rendering.InMobiAdActivity"};
        ret.externalLibs = new ArrayList<>();
        // Lists the image-loading library as an external dependency paired with its artifact name.
        ret.externalLibs.add(new Pair("com.squareup.picasso.Picasso", "picasso:2.71828"));

        return ret;
    }

    /**
     * Returns null instead of throwing if the SDK cannot report its version.
     */
    public static String getAdapterSDKVersion() {
        String sdkVersion = null;
        try {
            sdkVersion = InMobiSdk.getVersion();
        } catch (Exception ignored) {
        }
        return sdkVersion;
    }

    // Return version name
    @Override
    public String getVersion() {
        return VERSION;
    }

    // Core SDK version
    @Override
    public String getCoreSDKVersion() {
        // Unlike getAdapterSDKVersion, any exception from the SDK propagates to the caller.
        return InMobiSdk.getVersion();
    }

    // Consent configuration - setConsent
    @Override
    protected void setConsent(boolean consent) {
        // Stored as a string so getConsentObject can put it straight into the consent JSON.
        mConsentCollectingUserData = Boolean.toString(consent);
        // Before init succeeds the value is only stored; initSDK passes it to InMobiSdk.init
        // through getConsentObject.
        if (mInitState == InitState.INIT_STATE_SUCCESS) {
            IronLog.ADAPTER_API.verbose(getProviderName() + " consent = " + consent);
            InMobiSdk.updateGDPRConsent(getConsentObject());
        }
    }

    /**
     * Metadata
     * setMetaData
     * handles the CCPA tag and the age restriction tags
     */
    @Override
    protected void setMetaData(String key, List<String> values) {
        // An empty list is ignored, and only the first value of a non-empty list is used.
        if (values.isEmpty()) {
            return;
        }

        String value = values.get(0);

        IronLog.ADAPTER_API.verbose("key = " + key + ", value = " + value);

        // we first check if the MetaData tag is the String CCPA tag
        if (MetaDataUtils.isValidCCPAMetaData(key, value)) {
            // Takes effect on the next getExtrasMap call, so later non-bidding loads and bidding
            // tokens carry it.
            mDoNotSellCollectingUserData = MetaDataUtils.getMetaDataBooleanValue(value);
            return;
        }

        // we then check if the MetaData is of type boolean,
        // so can be accepted from the either tags - Number or String
        String formattedValue = MetaDataUtils.formatValueForType(value, MetaData.MetaDataValueTypes.META_DATA_VALUE_BOOLEAN);
        if (isValidAgeRestrictionMetaData(key, formattedValue)) {
            setAgeRestricted(MetaDataUtils.getMetaDataBooleanValue(formattedValue));
        }
    }

    /**
     * Sends the flag to the SDK right away once init has succeeded, and otherwise caches it for
     * onNetworkInitCallbackSuccess.
     */
    private void setAgeRestricted(boolean isAgeRestricted) {
        if (mInitState == InitState.INIT_STATE_SUCCESS) {
            IronLog.ADAPTER_API.verbose("isAgeRestricted = " + isAgeRestricted);
            InMobiSdk.setIsAgeRestricted(isAgeRestricted);
        } else {
            mAgeRestrictionCollectingUserData = isAgeRestricted;
        }
    }

    /**
     * Check if met data is of AgeRestricted type
     * @return MetaData is AgeRestricted type
     */
    private boolean isValidAgeRestrictionMetaData(String key, String value) {
        // True only for one of the two age keys with a non-empty value, e.g. key
        // "INMOBI_AGERESTRICTED" with "true" passes while key "inMobi_AgeRestricted" with ""
        // fails.
        return (key.equalsIgnoreCase(META_DATA_INMOBI_AGE_RESTRICTED)
                || key.equalsIgnoreCase(META_DATA_INMOBI_CHILD_DIRECTED)) && !TextUtils.isEmpty(value);
    }

    // get extras map with the relevant tp values to send to InMobi
    private Map<String, String> getExtrasMap() {
        // Built fresh on every call, so a CCPA change affects the next load or token. Example:
        // with mDoNotSellCollectingUserData true the map is tp -> "c_supersonic", tp-ver ->
        // getVersion(), do_not_sell -> "1".
        Map<String, String> map = new HashMap<>();
        // add tp to extras
        map.put("tp", "c_supersonic");
        // add tp ver. to extras
        map.put("tp-ver", getVersion());
        // add CCPA if exists
        if (mDoNotSellCollectingUserData != null) {
            map.put(INMOBI_DO_NOT_SELL_KEY, mDoNotSellCollectingUserData ? "1" : "0");
        }
        return map;
    }

    /**
     * Called on the UI thread from each init path when the state is not yet SUCCESS or ERROR; the
     * config parameter is not read here.
     */
    private void initSDK(final Activity activity, final String account_id, final JSONObject config) {
        // State is checked again here because it may have changed between posting the Runnable and
        // running it; once init has finished the caller already answered from mInitState.
        if (mInitState == InitState.INIT_STATE_NONE || mInitState == InitState.INIT_STATE_IN_PROGRESS)
            initCallbackListeners.add(this);

        // Only the first caller in the process gets past this gate; every later caller relies on
        // its registration above for the result.
        if (mAlreadyInitiated.compareAndSet(false, true)) {
            IronLog.ADAPTER_API.verbose("account_id = " + account_id);
            // Set before calling init so other init paths in the meantime wait in the listener set
            // instead of answering early.
            mInitState = InitState.INIT_STATE_IN_PROGRESS;

            // SDK logging follows the adapters' debug setting.
            InMobiSdk.setLogLevel(isAdaptersDebugEnabled() ? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.NONE);
            InMobiInitListener initListener = new InMobiInitListener();

            // Uses the activity that is current when the Runnable runs, plus whatever consent was
            // stored by then.
            InMobiSdk.init(activity, account_id, getConsentObject(), initListener);
        }
    }

    /**
     * Rewarded Video API
     */
    @Override
    public void initRewardedVideoWithCallback(String appKey, String userId, final JSONObject config,
                                              RewardedVideoSmashListener listener) {
        // optString returns an empty string for a missing key, which the checks below reject.
        final String placementId = config.optString(PLACEMENT_ID);
        final String accountId = config.optString(ACCOUNT_ID);

        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " failed: null listener");
            return;
        }
        // Placement must parse as a long, e.g. "1600000000000" passes while "" or "abc" fails.
        if (!isValidPlacementId(placementId)) {
            IronLog.INTERNAL.error("placementId is empty");
            listener.onRewardedVideoInitFailed(ErrorBuilder.buildInitFailedError("Missing placementId",
                    "Rewarded Video"));
            return;
        }
        if (TextUtils.isEmpty(accountId)) {
            listener.onRewardedVideoInitFailed(ErrorBuilder.buildInitFailedError("empty accountId for placementID - " + placementId,
                    "Rewarded Video"));
            return;
        }

        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        // Stored before the state check so the init callbacks can find this listener if init is
        // still pending.
        mRewardedVideoPlacementToListenerMap.put(placementId, listener);
        // Marks the placement so onNetworkInitCallbackSuccess sends init success rather than
        // starting a load.
        mRewardedVideoPlacementsForInitCallbacks.add(placementId);

        // Init already finished: answer at once from the shared state; otherwise start or join the
        // SDK init and wait for the callback.
        if (mInitState == InitState.INIT_STATE_SUCCESS) {
            IronLog.ADAPTER_API.verbose("initRewardedVideo: " + getProviderName() + " init rv " + placementId);
            listener.onRewardedVideoInitSuccess();
        } else if (mInitState == InitState.INIT_STATE_ERROR) {
            IronLog.ADAPTER_API.verbose("initRewardedVideo - onRewardedVideoInitFailed");
            listener.onRewardedVideoInitFailed(
                    ErrorBuilder.buildInitFailedError("InMobi Sdk failed to initiate", "Rewarded Video"));
        } else {
            // SDK init is posted to the UI thread.
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    initSDK(ContextProvider.getInstance().getCurrentActiveActivity(), accountId,
                            config);
                }
            });
        }

    }

    @Override
    public void initAndLoadRewardedVideo(String appKey, String userId, final JSONObject config, RewardedVideoSmashListener listener) {
        // Load-flow counterpart of initRewardedVideoWithCallback: every failure is reported as
        // availability false, not as an init failure.
        final String placementId = config.optString(PLACEMENT_ID);
        final String accountId = config.optString(ACCOUNT_ID);

        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " failed: null listener");
            return;
        }
        if (!isValidPlacementId(placementId)) {
            IronLog.INTERNAL.error("placementId is empty");
            listener.onRewardedVideoAvailabilityChanged(false);
            return;
        }
        if (TextUtils.isEmpty(accountId)) {
            IronLog.INTERNAL.error(getProviderName() + " failed: empty account ID <" + placementId +">");
            listener.onRewardedVideoAvailabilityChanged(false);
            return;
        }

        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        // The placement is not added to the init-callback set, so after init succeeds
        // onNetworkInitCallbackSuccess loads an ad for it.
        mRewardedVideoPlacementToListenerMap.put(placementId, listener);

        if (mInitState == InitState.INIT_STATE_SUCCESS) {
            IronLog.ADAPTER_API.verbose("initRewardedVideo: " + getProviderName() + " load rv "+ placementId);
            // A null serverData selects the non-bidding load that carries extras.
            loadRewardedVideo(placementId, null);
        } else if(mInitState == InitState.INIT_STATE_ERROR) {
            IronLog.ADAPTER_API.verbose("initRewardedVideo - onRewardedVideoAvailabilityChanged(false)");
            listener.onRewardedVideoAvailabilityChanged(false);
        } else {
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    initSDK(ContextProvider.getInstance().getCurrentActiveActivity(), accountId,
                            config);
                }
            });
        }

    }

    @Override
    public void fetchRewardedVideoForAutomaticLoad(final JSONObject config,
                                                   RewardedVideoSmashListener listener) {
        // No validation here; results go to the listener stored for this placement at init, looked
        // up inside loadRewardedVideo.
        final String placementId = config.optString(PLACEMENT_ID);
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        loadRewardedVideo(placementId, null);
    }

    @Override
    public void loadRewardedVideoForBidding(JSONObject config, RewardedVideoSmashListener listener, String serverData) {
        // serverData is the bidding payload; loadRewardedVideo hands its UTF-8 bytes to InMobi.
        final String placementId = config.optString(PLACEMENT_ID);
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        loadRewardedVideo(placementId, serverData);
    }

    @Override
    public boolean isRewardedVideoAvailable(final JSONObject config) {
        final String placementId = config.optString(PLACEMENT_ID);
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        // False when no load has been started for the placement or the latest ad object is not
        // ready yet.
        InMobiInterstitial inMobiRewardedVideo = mPlacementToRewardedVideoAd.get(placementId);
        return inMobiRewardedVideo != null && inMobiRewardedVideo.isReady();
    }

    @Override
    public void showRewardedVideo(final JSONObject config, RewardedVideoSmashListener listener) {
        final String placementId = config.optString(PLACEMENT_ID);

        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " failed: null listener <" + placementId + ">");
            return;
        }
        // mark the ad as unavailable before showing it
        listener.onRewardedVideoAvailabilityChanged(false);
        // Fetched before the readiness check, which reads the same map entry again.
        final InMobiInterstitial inMobiRewardedVideo = mPlacementToRewardedVideoAd.get(placementId);
        // A missing or unready ad gives availability false, sent just above, followed by a show
        // failure.
        if(!isRewardedVideoAvailable(config)) {
            IronLog.INTERNAL.error(getProviderName() + " failed: InMobi ad isn't ready <" + placementId + ">");
            listener.onRewardedVideoAdShowFailed(ErrorBuilder.buildGenericError("Rewarded Video"));
            return;
        }


        // The ad is shown on the UI thread.
        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                IronLog.ADAPTER_API.verbose("show InMobi ad with placementId: " + placementId);
                inMobiRewardedVideo.show();
            }
        });
    }

    /**
     * Posts the whole load to the UI thread; each call builds a new InMobiInterstitial and
     * replaces the previous entry, so readiness checks always refer to the latest load.
     */
    private void loadRewardedVideo(final String placementId, final String serverData) {


        IronLog.ADAPTER_API.verbose("loadRewardedVideo with placement id: " + placementId);
        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                IronLog.ADAPTER_API.verbose("create InMobi ad with placementId: " + placementId);
                // Assumes a numeric placement; callers that validated at init guarantee this, and
                // a non-numeric one would throw inside the Runnable.
                long placementIdLongForRewardedVideo = Long.parseLong(placementId);
                // May be null if the placement never went through a rewarded init path; the
                // wrapper receives it as is.
                RewardedVideoSmashListener smashListener = mRewardedVideoPlacementToListenerMap.get(placementId);
                InMobiRewardedVideoListener rewardedVideoListener = new InMobiRewardedVideoListener(smashListener, placementId);

                InMobiInterstitial inMobiRewardedVideo = new InMobiInterstitial(
                        ContextProvider.getInstance().getCurrentActiveActivity(), placementIdLongForRewardedVideo, rewardedVideoListener);
                mPlacementToRewardedVideoAd.put(placementId, inMobiRewardedVideo);

                IronLog.ADAPTER_API.verbose("loadRewardedVideo InMobi ad with placementId: " + placementId);
                // Non-bidding loads send the extras map; bidding loads send only the server
                // payload bytes.
                if (serverData == null) {
                    Map<String, String> map = getExtrasMap();
                    inMobiRewardedVideo.setExtras(map);
                    inMobiRewardedVideo.load();
                } else {
                    try {
                        // getBytes with a charset name declares the checked
                        // UnsupportedEncodingException; UTF-8 is a charset every Java platform
                        // must support.
                        byte[] bytes = serverData.getBytes("UTF-8");
                        inMobiRewardedVideo.load(bytes);
                    } catch (UnsupportedEncodingException e) {
                        if (smashListener != null) {
                            smashListener.onRewardedVideoAvailabilityChanged(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public Map<String, Object> getRewardedVideoBiddingData(JSONObject config) {
        // Every ad unit returns the same bidding data, built by getBiddingData.
        return getBiddingData();
    }

    /**
     * Interstitial API
     */
    @Override
    public void initInterstitial(String appKey, String userId, JSONObject config, InterstitialSmashListener listener) {
        // Bidding and non-bidding interstitial init share the same steps.
        IronLog.ADAPTER_API.verbose("");
        initInterstitialInternal(config, listener);
    }

    @Override
    public void initInterstitialForBidding(String appKey, String userId, JSONObject config, InterstitialSmashListener listener) {
        // Same as initInterstitial; bidding differs only at load time.
        IronLog.ADAPTER_API.verbose("");
        initInterstitialInternal(config, listener);
    }

    /**
     * Validates listener, placement and account, stores the listener, then answers from mInitState
     * or starts the shared SDK init.
     */
    private void initInterstitialInternal(final JSONObject config, InterstitialSmashListener listener) {
        final String placementId = config.optString(PLACEMENT_ID);
        final String accountId = config.optString(ACCOUNT_ID);

        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " failed: null listener");
            return;
        }
        if (!isValidPlacementId(placementId)) {
            IronLog.INTERNAL.error("placementId is empty");
            listener.onInterstitialInitFailed(
                    ErrorBuilder.buildInitFailedError(
                            "Missing placementId",
                            "Interstitial"));
            return;
        }
        if (TextUtils.isEmpty(accountId)) {
            IronLog.INTERNAL.error(getProviderName() + " failed: empty account ID <" + placementId +">");
            listener.onInterstitialInitFailed(ErrorBuilder.buildInitFailedError(" Empty account ID", "Interstitial"));
            return;
        }

        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        // Stored before the state check so onNetworkInitCallbackSuccess or
        // onNetworkInitCallbackFailed can notify it later.
        mInterstitialPlacementToListenerMap.put(placementId, listener);


        // Init already done: report the stored outcome at once; otherwise wait for the init
        // callback.
        if (mInitState == InitState.INIT_STATE_SUCCESS) {
            IronLog.ADAPTER_API.verbose(getProviderName() + "onInterstitialInitSuccess with placementId:" + placementId + "");
            listener.onInterstitialInitSuccess();
        } else if (mInitState == InitState.INIT_STATE_ERROR) {
            IronLog.ADAPTER_API.verbose(getProviderName() + "onInterstitialInitFailed with placementId:" + placementId + "");
            listener.onInterstitialInitFailed(
                    ErrorBuilder.buildInitFailedError(
                            "Init Failed",
                            "Interstitial"));
        } else {
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    initSDK(ContextProvider.getInstance().getCurrentActiveActivity(), accountId,
                            config);
                }
            });
        }
    }

    @Override
    public void loadInterstitial(JSONObject config, InterstitialSmashListener listener) {
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + config.optString(PLACEMENT_ID) + ">");
        loadInterstitialInternal(config, listener, null);
    }

    @Override
    public void loadInterstitialForBidding(JSONObject config, InterstitialSmashListener listener, String serverData) {
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + config.optString(PLACEMENT_ID) + ">");
        loadInterstitialInternal(config, listener, serverData);
    }

    /**
     * Unlike init, this does not check the account ID or mInitState; it validates the placement
     * and posts the load to the UI thread.
     */
    private void loadInterstitialInternal(final JSONObject config, final InterstitialSmashListener listener, final String serverData) {
        final String placementId = config.optString(PLACEMENT_ID);

        if(listener == null){
            IronLog.INTERNAL.error(getProviderName() + " failed: null listener <"+placementId+">");
            return;
        }

        // Rejected before posting so Long.parseLong inside the Runnable gets a numeric string.
        if(!isValidPlacementId(placementId)){
            IronLog.INTERNAL.error(getProviderName() + " failed: invalid placement ID <" + placementId + ">");
            listener.onInterstitialAdLoadFailed(ErrorBuilder.buildLoadFailedError("Interstitial"));
            return;
        }

        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                IronLog.ADAPTER_API.verbose(getProviderName() + " create InMobi ad with placement:<" + placementId + ">");
                long placementIdLongForInterstitial = Long.parseLong(placementId);

                // The wrapper receives the listener passed to this call, not the one stored at
                // init.
                InMobiInterstitialListener interstitialListener = new InMobiInterstitialListener(listener, placementId);
                InMobiInterstitial inMobiInterstitial = new InMobiInterstitial(ContextProvider.getInstance().getCurrentActiveActivity(), placementIdLongForInterstitial, interstitialListener);
                // Replaces any earlier ad object for the placement, so showInterstitial and
                // isInterstitialReady use the latest load.
                mPlacementToInterstitialAd.put(placementId, inMobiInterstitial);

                IronLog.ADAPTER_API.verbose(getProviderName() + "loadInterstitial InMobi ad with placement:<" + placementId + ">");
                // Null serverData means a non-bidding load with extras; otherwise the bidding
                // payload is loaded as UTF-8 bytes.
                if (serverData == null) {
                    Map<String, String> map = getExtrasMap();
                    inMobiInterstitial.setExtras(map);
                    inMobiInterstitial.load();
                } else {
                    try {
                        byte[] bytes = serverData.getBytes("UTF-8");
                        inMobiInterstitial.load(bytes);
                    } catch (UnsupportedEncodingException e) {
                        // Reports a load failure carrying the provider name and placement in its
                        // message.
                        IronSourceError error = ErrorBuilder.buildLoadFailedError("Interstitial",
                                getProviderName(), "Couldn't parse server data for placementId = " + placementId);
                        listener.onInterstitialAdLoadFailed(error);
                    }
                }
            }
        });
    }

    @Override
    public void showInterstitial(JSONObject config, InterstitialSmashListener listener) {
        final String placementId = config.optString(PLACEMENT_ID);
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");

        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " failed: null listener");
            return;
        }

        // Read before the readiness check; the show Runnable uses this captured object.
        final InMobiInterstitial inMobiInterstitial = mPlacementToInterstitialAd.get(placementId);
        // Covers both a placement never loaded and an ad not yet ready.
        if (!isInterstitialReady(config)) {
            IronLog.INTERNAL.error(getProviderName() + " failed: inMobiInterstitial isn't ready <" + placementId + ">");
            listener.onInterstitialAdShowFailed(ErrorBuilder.buildGenericError("Interstitial"));
            return;
        }

        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                IronLog.ADAPTER_API.verbose(getProviderName() + "showInterstitial InMobi ad <" + placementId + ">");
                // show runs on the UI thread.
                inMobiInterstitial.show();
            }
        });

    }

    @Override
    public boolean isInterstitialReady(final JSONObject config) {
        // True only if an ad object exists for the placement and InMobi reports it ready.
        final String placementId = config.optString(PLACEMENT_ID);
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");
        InMobiInterstitial inMobiInterstitial = mPlacementToInterstitialAd.get(placementId);
        return inMobiInterstitial != null && inMobiInterstitial.isReady();
    }

    @Override
    public Map<String, Object> getInterstitialBiddingData(JSONObject config) {
        return getBiddingData();
    }


    /**
     * Banner API
     */

    @Override
    public void initBanners(String appKey, String userId, JSONObject config, BannerSmashListener listener) {
        // Both banner init entry points share initBannersInternal.
        IronLog.ADAPTER_API.verbose("");
        initBannersInternal(config, listener);
    }

    @Override
    public void initBannerForBidding(String appKey, String userId, JSONObject config, BannerSmashListener listener) {
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + config.optString(PLACEMENT_ID) + ">");
        initBannersInternal(config, listener);
    }

    /**
     * Same validation and state handling as the interstitial init, reporting through banner
     * callbacks.
     */
    private void initBannersInternal(final JSONObject config, final BannerSmashListener listener){
        final String placementId = config.optString(PLACEMENT_ID);
        final String accountId = config.optString(ACCOUNT_ID);

        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " listener == null");
            return;
        }
        if (!isValidPlacementId(placementId)) {
            IronLog.INTERNAL.error("placementId is empty");
            listener.onBannerInitFailed(
                    ErrorBuilder.buildInitFailedError(
                            "Missing placementId",
                            "Banner"));
            return;
        }
        if (TextUtils.isEmpty(accountId)) {
            IronLog.INTERNAL.error(getProviderName() + " failed: invalid account ID <" + placementId +">");
            listener.onBannerInitFailed(ErrorBuilder.buildInitFailedError("Empty account ID", "Banner"));
            return;
        }

        // Also read by reloadBanner when it has no banner object to reload.
        mBannerPlacementToListenerMap.put(placementId, listener);

        // Init already done: reply at once; otherwise start or join the shared SDK init.
        if (mInitState == InitState.INIT_STATE_SUCCESS) {
            IronLog.ADAPTER_API.verbose("initBanners: succeeded with placementId - " + placementId);
            listener.onBannerInitSuccess();
        } else if(mInitState == InitState.INIT_STATE_ERROR) {
            IronLog.ADAPTER_API.verbose("initBanners: failed with placementId - " + placementId);
            listener.onBannerInitFailed(ErrorBuilder.buildInitFailedError("Init Failed",
                    "Banner"));
        } else {
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    initSDK(ContextProvider.getInstance()
                                    .getCurrentActiveActivity(),
                            accountId,
                            config);
                }
            });
        }
    }

    @Override
    public void loadBanner(IronSourceBannerLayout banner, JSONObject config, BannerSmashListener listener) {
        IronLog.ADAPTER_API.verbose("");
        // Non-bidding banner loads pass a null serverData.
        loadBannerInternal(banner, config, listener, null);
    }

    @Override
    public void loadBannerForBidding(IronSourceBannerLayout banner, JSONObject config, BannerSmashListener listener, String serverData) {
        IronLog.ADAPTER_API.verbose("");
        loadBannerInternal(banner, config, listener, serverData);
    }


    /**
     * Resolves the banner size, then builds and loads a new InMobiBanner on the UI thread, storing
     * it so reloadBanner, destroyBanner and releaseMemory can find it.
     */
    private void loadBannerInternal(final IronSourceBannerLayout banner, final JSONObject config,
                                    final BannerSmashListener listener, final String serverData) {
        final String placementId = config.optString(PLACEMENT_ID);
        if (listener == null) {
            IronLog.INTERNAL.error(getProviderName() + " listener == null");
            return;
        }
        // A missing layout fails the load before any size lookup.
        if (banner == null) {
            IronLog.INTERNAL.error(getProviderName() + " banner == null");
            listener.onBannerAdLoadFailed(ErrorBuilder.buildLoadFailedError("Banner"));
            return;
        }

        // Screen size matters only for SMART, which picks a tablet or phone size.
        final Size dpSize = getDPSize(banner.getSize(), AdapterUtils.isLargeScreen(ContextProvider.getInstance().getCurrentActiveActivity()));
        // Null means getDPSize did not recognize the size description.
        if (dpSize == null) {
            IronLog.INTERNAL.error(getProviderName() + " dpSize == null");
            listener.onBannerAdLoadFailed(ErrorBuilder.unsupportedBannerSize("InMobi"));
            return;
        }

        postOnUIThread( new Runnable() {
            @Override
            public void run() {
                // Any exception in building or loading the banner, e.g. NumberFormatException from
                // a non-numeric placement, is reported as a load failure instead of escaping the
                // UI-thread Runnable.
                try {
                    // Converts the dp size to pixels for the layout params, e.g. a SMART banner on
                    // a phone is 320x50 dp.
                    int widthPixel = AdapterUtils.dpToPixels(ContextProvider.getInstance().getCurrentActiveActivity(), dpSize.getWidth());
                    int heightPixel = AdapterUtils.dpToPixels(ContextProvider.getInstance().getCurrentActiveActivity(), dpSize.getHeight());

                    // The centered layout params go to the banner listener wrapper, while
                    // setBannerSize below takes the dp values.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthPixel, heightPixel);
                    layoutParams.gravity = Gravity.CENTER;

                    long placementIdLongForBanner = Long.parseLong(placementId);
                    InMobiBanner inMobiBanner = new InMobiBanner(ContextProvider.getInstance().getCurrentActiveActivity(), placementIdLongForBanner);
                    InMobiBannerListener bannerListener = new InMobiBannerListener(listener, placementId, layoutParams);

                    inMobiBanner.setListener(bannerListener);
                    inMobiBanner.setBannerSize(dpSize.getWidth(), dpSize.getHeight());
                    // Stored before loading so reload and destroy see this banner even while its
                    // load is pending.
                    mPlacementToBannerAd.put(placementId, inMobiBanner);

                    IronLog.ADAPTER_API.verbose("loadBanner InMobi ad");
                    // Non-bidding loads send extras; bidding loads send the UTF-8 payload bytes
                    // without extras.
                    if (null == serverData) {
                        inMobiBanner.setExtras(getExtrasMap());
                        inMobiBanner.load();
                    } else {
                        try {
                            byte[] bytes = serverData.getBytes("UTF-8");
                            inMobiBanner.load(bytes);
                        } catch (UnsupportedEncodingException e) {
                            IronSourceError error = ErrorBuilder.buildLoadFailedError("Banner",
                                    getProviderName(), "Couldn't parse server data for placementId = " + placementId);
                            listener.onBannerAdLoadFailed(error);
                        }
                    }
                } catch (Exception e) {
                    IronSourceError error = ErrorBuilder.buildLoadFailedError("InMobiAdapter loadBanner exception " + e.getMessage());
                    listener.onBannerAdLoadFailed(error);
                }
            }
        });
    }

    @Override
    public Map<String, Object> getBannerBiddingData(JSONObject config) {
        return getBiddingData();
    }


    @Override
    public void reloadBanner(IronSourceBannerLayout banner, final JSONObject config,
                             final BannerSmashListener listener) {

        // Reuses the stored banner object and calls load() without extras or server data.
        final String placementId = config.optString(PLACEMENT_ID);
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");

        // Map lookup and reload both run on the UI thread.
        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                InMobiBanner inMobiBanner = mPlacementToBannerAd.get(placementId);
                if (inMobiBanner != null) {
                    IronLog.ADAPTER_API.verbose("reloadBanner: " + getProviderName() + " reload bn "+ placementId);
                    inMobiBanner.load();
                } else {
                    IronLog.INTERNAL.error("reloadBanner: " + getProviderName() + " failed - banner is null for placement <" + placementId + ">");
                    // This local name shadows the method argument; the error goes to the listener
                    // stored at init for the placement.
                    BannerSmashListener listener = mBannerPlacementToListenerMap.get(placementId);
                    if (listener != null) {
                        String message = getProviderName() + " banner, reloadBanner failed placementID <" + placementId + ">";
                        IronLog.INTERNAL.verbose(message);
                        // Carries error code 103 from BN_FAILED_TO_RELOAD_ERROR_CODE.
                        IronSourceError error = new IronSourceError(BN_FAILED_TO_RELOAD_ERROR_CODE, message);
                        listener.onBannerAdLoadFailed(error);
                    }
                }
            }
        });
    }

    @Override
    public void destroyBanner(final JSONObject config) {

        // Destroys and forgets the banner object; the listener stored at init stays in its map.
        final String placementId = config.optString(PLACEMENT_ID);
        IronLog.ADAPTER_API.verbose(getProviderName() + " <" + placementId + ">");

        postOnUIThread(new Runnable() {
            @Override
            public void run() {
                InMobiBanner inMobiBanner = mPlacementToBannerAd.get(placementId);
                if (inMobiBanner != null) {
                    IronLog.ADAPTER_API.verbose(getProviderName() + " < destroyBanner InMobi ad, with placementId - " +
                            placementId + ">");
                    // Destroyed before removal, all within one UI-thread Runnable.
                    inMobiBanner.destroy();
                    mPlacementToBannerAd.remove(placementId);
                }
            }
        });
    }


    /**
     * True only for a string Long.parseLong accepts, e.g. "123" is valid while "12a", "" or a
     * number beyond the long range is not; a null input also lands in the catch and gives false.
     */
    private boolean isValidPlacementId(String placementId) {
        try {
            Long.parseLong(placementId);
            return true;
        }
        catch (Exception ignored) {
            return false;
        }
    }

    // ****************** Consent Configuration ******************

    private JSONObject getConsentObject() {
        // Empty JSON when consent was never set; after setConsent(true) it is
        // gdpr_consent_available -> "true", stored as a string and not a boolean.
        JSONObject obj = new JSONObject();

        try {
            if (!TextUtils.isEmpty(mConsentCollectingUserData)) {
                obj.put("gdpr_consent_available", mConsentCollectingUserData);
            }
        } catch (JSONException e) {
            // A JSON failure is printed and the object is returned without the consent key.
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Maps the size description to an index first and then to a dp Size; an unknown description
     * keeps index -1 and yields null.
     */
    private Size getDPSize(ISBannerSize iSize, boolean isLargeScreen) {

        String bannerSize = iSize.getDescription();
        int size = -1;
        switch (bannerSize) {
            case "BANNER":
                size = 0;
                break;
            case "LARGE":
                size = 1;
                break;
            case "RECTANGLE":
                size = 2;
                break;
            case "SMART":
                size = 3;
                break;
            case "CUSTOM":
                size = 4;
                break;
        }

        switch (size) {
            case 0: //BANNER
                return new Size(320, 50);

            // LARGE gets the same 320x50 as BANNER.
            case 1: // LARGE
                return new Size(320, 50);

            case 2: //RECTANGLE
                return new Size(300, 250);

            case 3: // SMART
                // Large screens get 728x90, others 320x50.
                if (isLargeScreen) {
                    // Tablet (Portrait or Landscape)
                    return new Size(728, 90);
                } else {
                    // Phone (Portrait or Landscape)
                    return new Size(320, 50);
                }

            case 4: //CUSTOM
                // Custom width and height are taken as given from the banner size object.
                return new Size(iSize.getWidth(), iSize.getHeight());
        }
        return null;
    }

    @Override
    public void onNetworkInitCallbackSuccess() {
        // Applies an age restriction that arrived before init, now that setAgeRestricted will send
        // it to the SDK.
        if (mAgeRestrictionCollectingUserData != null) {
            setAgeRestricted(mAgeRestrictionCollectingUserData);
        }
        // Placements from initRewardedVideoWithCallback get init success, and those from
        // initAndLoadRewardedVideo start a load instead.
        for (String placement : mRewardedVideoPlacementToListenerMap.keySet()) {
            if (mRewardedVideoPlacementsForInitCallbacks.contains(placement)) {
                mRewardedVideoPlacementToListenerMap.get(placement).onRewardedVideoInitSuccess();
            } else {
                loadRewardedVideo(placement, null);
            }
        }

        // Every stored interstitial and banner listener gets init success, whatever placement it
        // was stored for.
        for (InterstitialSmashListener listener : mInterstitialPlacementToListenerMap.values()) {
            listener.onInterstitialInitSuccess();
        }

        for (BannerSmashListener listener : mBannerPlacementToListenerMap.values()) {
            listener.onBannerInitSuccess();
        }
    }

    @Override
    public void onNetworkInitCallbackFailed(String error) {
        // Shared message for the interstitial and banner failures below.
        String message = "init failed:" + error;
        // Init-flow placements get an init failure, and load-flow placements get availability
        // false.
        for (String placement : mRewardedVideoPlacementToListenerMap.keySet()) {
            // placements that were initialized with a callback
            if (mRewardedVideoPlacementsForInitCallbacks.contains(placement)) {
                mRewardedVideoPlacementToListenerMap.get(placement).onRewardedVideoInitFailed(
                        ErrorBuilder.buildInitFailedError(error, "Rewarded Video"));
            } else {
                mRewardedVideoPlacementToListenerMap.get(placement).onRewardedVideoAvailabilityChanged(false);
            }
        }
        for (InterstitialSmashListener listener : mInterstitialPlacementToListenerMap.values()) {
            // Interstitial and banner failures both use error code 508 with the same message.
            listener.onInterstitialInitFailed(new IronSourceError(508, message));
        }
        for (BannerSmashListener listener : mBannerPlacementToListenerMap.values()) {
            listener.onBannerInitFailed(new IronSourceError(508, message));
        }
    }

    /**
     * No action on this callback.
     */
    @Override
    public void onNetworkInitCallbackLoadSuccess(String placement) {
    }

    /**
     * Returns null until init succeeds; afterwards returns a map with a "token" entry, set to an
     * empty string when the SDK returns null or empty.
     */
    private Map<String, Object> getBiddingData() {
        if (mInitState != InitState.INIT_STATE_SUCCESS) {
            IronLog.INTERNAL.verbose("returning null as token since init did not finish");
            return null;
        }

        Map<String, String> extrasMap = getExtrasMap();
        String returnedToken = "";
        // The token request carries the same extras as non-bidding loads, including the CCPA flag
        // when set.
        String bidderToken = InMobiSdk.getToken(extrasMap,"");
        if (!TextUtils.isEmpty(bidderToken)) {
            returnedToken = bidderToken;
        }
        IronLog.ADAPTER_API.verbose("token = " + returnedToken);

        Map<String, Object> ret = new HashMap<>();
        ret.put("token", returnedToken);
        return ret;
    }

    /**
     * Banner dimensions in dp, as getDPSize returns them.
     */
    private class Size {
        private int mWidth;
        private int mHeight;

        private Size(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        int getWidth() {
            return mWidth;
        }
        int getHeight() {
            return mHeight;
        }
    }

    /**
     * Shared SDK init progress, held in a static field; this class itself sets only
     * INIT_STATE_IN_PROGRESS and branches on the other values.
     */
    public enum InitState {
        INIT_STATE_NONE,
        INIT_STATE_IN_PROGRESS,
        INIT_STATE_SUCCESS,
        INIT_STATE_ERROR
    }

    @Override
    public void releaseMemory(IronSource.AD_UNIT adUnit, JSONObject config) {
        IronLog.INTERNAL.verbose("adUnit = " + adUnit);
        if (adUnit == IronSource.AD_UNIT.BANNER) {
            // Banners are destroyed on the UI thread and both banner maps are emptied in the same
            // Runnable.
            postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // destroy banner ads
                    for (InMobiBanner banner : mPlacementToBannerAd.values()) {
                        if (banner != null) {
                            banner.destroy();
                        }
                    }
                    // After clearing, reloadBanner finds neither a banner nor a listener for any
                    // placement, so it reports nothing.
                    mPlacementToBannerAd.clear();
                    mBannerPlacementToListenerMap.clear();
                }
            });
        }
    }
}
