/*
 * Wraps the q0_2 consent SDK so the rest of the app can drive it. Callers first run
 * initialiseWithRuleSetId or initialiseWithSettingId, which build UsercentricsOptions, pass
 * ComplianceConstants.MARKETING_DPS to i_2.a, then initialise the SDK and wait for it to be ready.
 * After that, showCMPIfNeeded, showFirstLayer and showSecondLayer each wait on q0_2.isReady again
 * before acting, and pass the banner's y0_2 response to the caller's callback. getTcString,
 * setGetTCStringCallback and getUcSettings read data from q0_2.getInstance(). Failures in the SDK
 * calls are logged through the shared companion Log rather than thrown.
 */
package co.mellavo.crux_sdk_android.compliance.UserCentrics

import android.app.Activity
import android.content.Context

import co.mellavo.crux_sdk_android.compliance.ComplianceConstants
import co.mellavo.crux_sdk_android.utils.UtilLogger

import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsServiceConsent

import com.usercentrics.sdk.BannerSettings as f_2
import com.usercentrics.sdk.Usercentrics as q0_2
import com.usercentrics.sdk.GeneralStyleSettings as q_2
import com.usercentrics.sdk.UsercentricsBanner as s0_2
import com.usercentrics.sdk.UsercentricsConsentUserResponse as y0_2

import kotlin.reflect.KFunction1

import xd.i_2

class UserCentricBridgePlugin {
    companion object {
        /**
         * Lives in the companion, so all bridge instances share one logger, and it is a var so it
         * can be replaced.
         */
        var Log : UtilLogger = UtilLogger()
    }

    /**
     * Always shows the first layer. Reached only from showCMPIfNeeded, when the SDK reports that
     * consent must be collected.
     */
    private fun collectConsent(context: Context,onUserResponse: KFunction1<y0_2?, Unit>) {
        showFirstLayer(context, onUserResponse)
    }

    /**
     * Reports to onInitialised as (ready, shouldCollectConsent). Every failure path reports
     * (false, false), so callers cannot tell a failed setup from a ready SDK that needs no consent
     * unless they check the first flag.
     */
    private fun initialiseUC(context: Context,options: UsercentricsOptions,onInitialised: (Boolean, Boolean) -> Unit) {
        try {
            q0_2.initialize(
                context = context,
                options = options
            )

            // isReady must follow initialize. Its callbacks report readiness, so onInitialised is
            // called from them and not right after initialize returns.
            q0_2.isReady(
                onSuccess = { status ->
                    // Usercentrics is now ready
                    onInitialised(true, status.shouldCollectConsent)
                }, onFailure = {
                    onInitialised(false, false)
                    Log.error(message = "initialiseUC error : " + it + " ", throwable = it)
                }
            )

        } catch (e: Exception) {
            // This runs if initialize or isReady throws synchronously. Callers still get a single
            // (false, false) answer on this path.
            Log.error(message = "Exception in initialiseUC : " + e, throwable = e)
            onInitialised(false, false)
        }
    }

    fun getTcString() : String {
        // Starts empty. It stays empty if getInstance or getTCFData throws before the callback
        // assigns it.
        var tcString = ""
        try {
            q0_2.getInstance().getTCFData { data ->
                tcString = data.tcString
            }
        } catch (e: Exception) {
            Log.error(message = "Exception in getTcString : " + e , throwable = e)
        }
        return tcString
    }

    fun getUcSettings() : Map<String, String> {
        val ucSettings = mutableMapOf<String, String>()

        try {
            // Reads cmpData once, but calls getInstance again for controllerId.
            val cmpData = q0_2.getInstance().cmpData
            // Keys are filled in order. If a read throws partway, the map returned holds only the
            // keys set before it. For example, a failure reading regionCode leaves controllerId,
            // settingsId and userCountryCode.
            ucSettings["controllerId"]= q0_2.getInstance().controllerId
            ucSettings["settingsId"] = cmpData.settings.settingsId
            ucSettings["userCountryCode"]= cmpData.userLocation.countryCode
            ucSettings["userRegionCode"] = cmpData.userLocation.regionCode
            ucSettings["variant"] = cmpData.activeVariant.name
            ucSettings["version"] = cmpData.settings.version

        } catch (e: Exception) {
            Log.error(message = "Exception in getUcSettings : " + e , throwable = e)
        }
        return ucSettings
    }

    /**
     * Sets the options by ruleSetId. initialiseWithSettingId does the same with settingsId; the
     * two differ only in that field.
     */
    fun initialiseWithRuleSetId(context: Context, rI: String, onInitialised: (Boolean, Boolean) -> Unit) {
        val consent: UsercentricsOptions =
            UsercentricsOptions(
                ruleSetId = rI,
                consoleLoggerLevel = ComplianceConstants.USERCENTRIC_LOG,
                defaultLegalBasis = true
            )
        // Runs before initialiseUC and outside its try block.
        i_2.a.setFirebaseTemplateId(ComplianceConstants.MARKETING_DPS)
        initialiseUC(context,consent , onInitialised)
    }

    fun initialiseWithSettingId(context: Context, sI: String,
                                onInitialised: (Boolean, Boolean) -> Unit) {
        val consent: UsercentricsOptions =
            UsercentricsOptions(
                consoleLoggerLevel = ComplianceConstants.USERCENTRIC_LOG,
                defaultLegalBasis = true,
                settingsId = sI
            )
        i_2.a.setFirebaseTemplateId(ComplianceConstants.MARKETING_DPS)
        initialiseUC(context,consent , onInitialised)
    }

    /**
     * Unlike getTcString, this delivers the TC string through the callback when getTCFData calls
     * it, instead of returning a value.
     */
    fun setGetTCStringCallback(
        onTCStringResponse: KFunction1<String, Unit>
    ) {
        try {
            q0_2.getInstance().getTCFData { data ->
                val tcString: String = data.tcString

                onTCStringResponse(tcString)
            }
        } catch (e: Exception) {
            Log.error(message = "Exception in setGetTCStringCallback : " + e , throwable = e)
        }
    }

    fun showCMPIfNeeded(
        activity: Activity,
        onUserResponse: KFunction1<y0_2?, Unit>,
        applyConsents : (List<UsercentricsServiceConsent>) -> Unit
    ) {
        try {
            // On failure, neither onUserResponse nor applyConsents is called; the error is only
            // logged.
            q0_2.isReady(
                onSuccess = { status ->
                    Log.debug(message = "received UserCentrics.shouldCollectConsent : " + status.shouldCollectConsent)
                    if (status.shouldCollectConsent) {
                        collectConsent(activity, onUserResponse)
                    } else {
                        // When no consent needs collecting, the consents the SDK already holds are
                        // passed straight to the caller.
                        applyConsents(status.consents)
                        Log.debug(message = "received consents : " + status.consents)
                    }
                }, onFailure = {
                    Log.error(message = "showCMPIfNeeded error : " + it + " ", throwable = it)
                }
            )
        } catch (e: Exception) {
            Log.error(message = "Exception in showCMPIfNeeded : " + e , throwable = e)
        }
    }

    fun showFirstLayer(
        context: Context,
        onUserResponse: KFunction1<y0_2?, Unit>
    ) {
        try {
            q0_2.isReady(
                onSuccess = {
                    // Usercentrics is now ready
                    val styleSettings: f_2 = f_2(
                        generalSettings = q_2(
                            showButtonIcons = true
                        )
                    )
                    val uiTemplate: s0_2 = s0_2(context,styleSettings)

                    // Show first layer
                    uiTemplate.showFirstLayer(
                            onResponse = { userResponse ->
                                Log.debug(message = "received userResponse  : " + userResponse)
                                onUserResponse(userResponse)
                            }
                        )
                }, onFailure = {
                    Log.error(message = "showFirstLayer error : " + it + " ", throwable = it)
                }
            )
        } catch (e: Exception) {
            Log.error(message = "Exception in showFirstLayer : " + e , throwable = e)
        }
    }

    fun showSecondLayer(
        context: Context,
        onUserResponse: KFunction1<y0_2?, Unit>
    ) {
        try {
            q0_2.isReady(
                onSuccess = {
                    // Usercentrics is now ready
                    val uiTemplate: s0_2 = s0_2(context)

                    // Show second layer
                    uiTemplate.showSecondLayer(
                            onResponse = { userResponse ->
                                Log.debug(message = "received userResponse  : " + userResponse)
                                onUserResponse(userResponse)
                            }
                        )
                }, onFailure = {
                    Log.error(message = "showSecondLayer error : " + it + " ", throwable = it)
                }
            )
        } catch (e: Exception) {
            Log.error(message = "Exception in showSecondLayer : " + e , throwable = e)
        }
    }
}
