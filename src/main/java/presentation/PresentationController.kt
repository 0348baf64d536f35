package presentation

import android.content.Context
import android.content.Intent
import app.core.Failure
import app.core.HyprError
import app.core.ResultBase
import app.core.Success
import core.getOptionalString
import app.core2.PresenterFactory
import app.draratix.presenter.GlobalRegistry
import ad.bridge.JsEventSender
import ad.forms.ComponentData
import ad.forms.ComponentWithLayout
import ad.forms.ComponentWrapper
import forms.Orientation
import ad.forms.RequiredInfoParser
import ad.forms.UiComponent
import ad.forms.UiComponentsParser
import device.info.CecEventDispatcher
import footer.FooterParser
import header.HeaderConfigParser
import bridge.JsBridge
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.placement.DraraTixRewardedShowListener
import com.draratix.android.sdk.utility.DraraTixLog
import java.util.Objects
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class PresentationController(
    private val presenterFactory: PresenterFactory,
    private val criOperations: CecEventDispatcher,
    private val context: Context,
    private val webBridge: JsBridge,
    private val adStore: AdStore,
    scope: CoroutineScope
) : AdEventCallback, AppContext, CoroutineScope {
    private val scope = scope + CoroutineName("DefaultPresentationController")
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    init {
        // Registers this object with the web bridge under the name the JavaScript layer uses. The
        // methods marked RetainMethodSignature are called by that name and signature, so renaming
        // them or changing their parameters breaks those calls.
        webBridge.addJavascriptInterface("HYPRPresentationListener", this)
    }

    override fun onDisplayAd(viewModelId: String, presenterName: String, json: String) {
        val uiComponentResult: ResultBase<UiComponent> =
            try {
                val rootJson = JSONObject(json)

                val type = rootJson.getString("type")

                // A missing or unrecognised value falls back to Orientation.ANY.
                val allowedOrientation = rootJson.optString("allowed_orientation", "")
                val allowedOrientationEnum =
                    when (allowedOrientation) {
                        "portrait" -> Orientation.PORTRAIT
                        "landscape" -> Orientation.LANDSCAPE
                        else -> Orientation.ANY
                    }

                val userAgentOverride = rootJson.getOptionalString("user_agent")
                val componentData =
                    ComponentData(
                        adType = Objects.requireNonNull(type),
                        allowedOrientation = allowedOrientationEnum,
                        userAgentOverride = userAgentOverride
                    )

                Success(
                    when (type) {
                        "mraid" -> ComponentWrapper(componentData)
                        "web_traffic" -> {
                            val headerConfig =
                                HeaderConfigParser.parseConfig(rootJson.optJSONObject("web_traffic_header"))

                            val footerConfig = FooterParser.parseFooter(rootJson.optJSONObject("footer"))

                            // An enabled footer shows the Web Traffic Header text.
                            if (footerConfig.enabled) {
                                // The header text is copied only when the footer is enabled. A
                                // disabled footer keeps whatever headerText the parser gave it.
                                footerConfig.headerText = headerConfig.text
                            }

                            ComponentWithLayout(componentData, headerConfig, footerConfig)
                        }
                        else -> componentData
                    }
                )
            } catch (cause: RuntimeException) {
                DraraTixLog.e("Exception was thrown parsing Ad: ", cause)
                criOperations.dispatchMessage(
                    HyprError.HYPRErrorTypeJSONParsingFailure,
                    cause.message!!,
                    2
                )
                Failure("Runtime exception thrown while parsing ad", 0, cause)
            } catch (cause: JSONException) {
                DraraTixLog.e("Exception was thrown parsing Ad: ", cause)
                criOperations.dispatchMessage(
                    HyprError.HYPRErrorTypeJSONParsingFailure,
                    cause.message!!,
                    2
                )
                Failure("JSON Exception thrown while parsing ad", 0, cause)
            }

        when (uiComponentResult) {
            is Success -> {
                val presentationIntent = Intent(context, DraraTixOfferViewerActivity::class.java)
                // A context that is not an Activity can only start an activity with
                // FLAG_ACTIVITY_NEW_TASK.
                presentationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val viewModelBinding = ViewModelBinding(webBridge = webBridge, viewModelId = viewModelId, null)
                val eventSender = JsEventSender(viewModelBinding)
                val activityLifecycleAdController =
                    presenterFactory.createAdPresenter(
                        presenterFactory = presenterFactory,
                        appContext = this,
                        uiComponent = uiComponentResult.value,
                        adInteractor = viewModelBinding,
                        eventSender = eventSender
                    )

                // The presenter is put in GlobalRegistry before the activity starts. The intent
                // carries no reference to it.
                GlobalRegistry.adPresenter = activityLifecycleAdController
                context.startActivity(presentationIntent)
            }
            is Failure -> {
                // dismissAd suspends, so it runs in a coroutine. A parse failure tells the
                // JavaScript layer the ad was dismissed with false, and no activity is started.
                launch { dismissAd(success = false) }
            }
        }
    }

    /**
     * Clears the registered presenters and tells the JavaScript layer that the ad was dismissed.
     *
     * @param success : Value passed on to HYPRPresentationController.adDismissed.
     */
    suspend fun dismissAd(success: Boolean) {
        // All three presenter slots are cleared, not only the ad presenter, before the JavaScript
        // layer is told.
        GlobalRegistry.adPresenter = null
        GlobalRegistry.requiredInfoPresenter = null
        GlobalRegistry.noAdPresenter = null
        webBridge.evaluateJavascript("HYPRPresentationController.adDismissed($success);")
    }

    /**
     *  Called by the JavaScript layer when a reward is granted. Notifies the
     *  DraraTixRewardedShowListener registered with the placement, if present, and passes the
     *  reward data through to the SDK consumer.
     *
     *  @param placementId — ID of the placement that is associated with the ad.
     *  @param rewardName — Name of the reward for the placement
     *  @param rewardAmount — Amount of the reward given to a user for the placement
     */
    @RetainMethodSignature
    override fun adRewarded(placementId: String, rewardName: String, rewardAmount: Int) {
        launch {
            val placement = adStore.getPlacement(placementId = placementId)
            val showListener = placement.showListener
            // Only a DraraTixRewardedShowListener receives the reward. Any other listener type, or
            // none, means the reward event is dropped without notice.
            if (showListener is DraraTixRewardedShowListener) {
                showListener.onAdRewarded(placement, rewardName, rewardAmount)
            }
        }
    }

    /**
     * Called by the JavaScript layer when an ad finishes. Notifies the placement's showListener
     * and then releases it.
     *
     * @param placementId — ID of the placement that is associated with the ad.
     */
    @RetainMethodSignature
    override fun adFinished(placementId: String) {
        launch {
            val placement = adStore.getPlacement(placementId)
            placement.showListener?.onAdClosed(placement, true)
            // The listener is released after it is told the ad closed. Events for this placement
            // that run later find no listener.
            placement.showListener = null
        }
    }

    /**
     * Called by the JavaScript layer when an ad has been canceled. Notifies the placement's
     * showListener and clears the registered presenters.
     *
     * @param placementId — ID of the placement that is associated with the ad.
     */
    @RetainMethodSignature
    override fun adCanceled(placementId: String) {
        launch {
            val placement = adStore.getPlacement(placementId)
            placement.showListener?.onAdClosed(placement, false)
            // Unlike adFinished, this keeps the placement's showListener and clears the presenters
            // instead.
            GlobalRegistry.adPresenter = null
            GlobalRegistry.requiredInfoPresenter = null
            GlobalRegistry.noAdPresenter = null
        }
    }

    /**
     * Called by the JavaScript layer when an error occurs while attempting to display an ad.
     * Notifies the display error event and reports the error.
     *
     * @param placementId — ID of the placement that is associated with the ad.
     * @param errorMessage - Error string passed in by the JavaScript layer
     */
    @RetainMethodSignature
    override fun adDisplayError(placementId: String, errorMessage: String) {
        launch {
            val error = "adDisplayError with error: $errorMessage"

            DraraTixLog.d(error)

            val placement = adStore.getPlacement(placementId)
            placement.showListener?.onAdDisplayError(
                placement,
                DraraTixErrors.DISPLAY_ERROR
            )

            // The error is reported after the listener has been told.
            criOperations.dispatchMessage(
                HyprError.HYPRErrorAdDisplay,
                error,
                2
            )
        }
    }

    @RetainMethodSignature
    override fun adStarted(placementId: String) {
        // Pass the event along to the placement's showListener
        launch {
            val placement = adStore.getPlacement(placementId = placementId)
            placement.showListener?.onAdStarted(placement)
        }
    }

    @RetainMethodSignature
    override fun showRequiredInfo(requiredInfoJson: String, placementId: String) {
        launch {
            val requiredInfoResult: ResultBase<List<IRequiredInfo>> =
                if (requiredInfoJson.isNotEmpty()) {
                    try {
                        val jArr = JSONArray(requiredInfoJson)
                        val validRequiredInfo = ArrayList<IRequiredInfo>()

                        var invalidRequiredInfo: Failure<List<IRequiredInfo>>? = null
                        for (i in 0 until jArr.length()) {
                            // Each array element is turned back into a JSON string for the parser.
                            val requiredInfoItem = RequiredInfoParser.parseRequiredInfo(jArr.get(i).toString())
                            if (requiredInfoItem is Success) {
                                validRequiredInfo.add(requiredInfoItem.value)
                            } else if (requiredInfoItem is Failure) {
                                // Picking one failure to send along opposed to collecting, parse-ing and sending all of the failures
                                invalidRequiredInfo = Failure(requiredInfoItem.message, requiredInfoItem.code, requiredInfoItem.cause)
                                // The first invalid item ends parsing, and the items already
                                // parsed are discarded.
                                break
                            }
                        }
                        // With no invalid item this is a Success. An empty array "[]" gives a
                        // Success with an empty list.
                        invalidRequiredInfo ?: Success(validRequiredInfo)
                    } catch (e: JSONException) {
                        Failure<List<IRequiredInfo>>("Exception parsing required information.", 1, e)
                    }
                } else {
                    Failure<List<IRequiredInfo>>("No required info to parse.", 0, null)
                }

            when (requiredInfoResult) {
                is Failure -> {
                    DraraTixLog.e(
                        "Cancelling ad because Required Information is Invalid. ${requiredInfoResult.message}"
                    )
                    // Any failure cancels the required-info step in the JavaScript layer, and no
                    // activity is started.
                    webBridge.evaluateJavascript("HYPRPresentationController.requiredInfoPresentationCancelled();")
                }
                is Success -> {
                    val navigator = presenterFactory.createRequiredInfoPresenter(
                        appContext = this@PresentationController,
                        adScreenIdentifier = presenterFactory.generateId(),
                        uiComponent = UiComponentsParser.parseUiComponents(placementId),
                        requiredInfoCollection = requiredInfoResult.value
                    )

                    // As with the ad presenter, the presenter is stored before its activity is
                    // started.
                    GlobalRegistry.requiredInfoPresenter = navigator

                    val activityIntent = Intent(context, DraraTixRequiredInformationActivity::class.java)
                    activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(activityIntent)
                }
            }
        }
    }

    @RetainMethodSignature
    override fun showNoAd(placementId: String) {
        launch {
            val presentationIntent = Intent(context, DraraTixNoOffersActivity::class.java)
            presentationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val presenter =
                presenterFactory.createNoAdPresenter(
                    this@PresentationController,
                    UiComponentsParser.parseUiComponents(placementId)
                )
            // The presenter is stored before DraraTixNoOffersActivity is started.
            GlobalRegistry.noAdPresenter = presenter
            context.startActivity(presentationIntent)
        }
    }
}
