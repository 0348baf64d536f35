/*
 * Bridges a Usercentrics consent tool to the SDK's callback interface. `init` stores the settings
 * and ruleset IDs and loads constants for one of them. `initialiseCMP` and the show methods then
 * pass handler function references to the bridge. Each handler builds a response model and
 * round-trips it through Gson into a `JSONObject`. It wraps the result in `CruxNativeResponse` and
 * forwards it to the registered callbacks. Call `init` before `initialiseCMP` and
 * `initialiseCallbacks` before any event, or the events are lost.
 */
package co.mellavo.crux_sdk_android.compliance

import android.app.Activity
import android.content.Context

import co.mellavo.crux_sdk_android.compliance.UserCentrics.UserCentricBridgePlugin
import co.mellavo.crux_sdk_android.compliance.models.ApplyConsentsResponse
import co.mellavo.crux_sdk_android.compliance.models.GetTCStringResponse
import co.mellavo.crux_sdk_android.compliance.models.InitialiseCompleteResponse
import co.mellavo.crux_sdk_android.compliance.models.OnUserResponseResponse
import co.mellavo.crux_sdk_android.utils.CruxNativeResponse
import co.mellavo.crux_sdk_android.utils.UtilLogger

import com.google.gson.Gson
import com.usercentrics.sdk.UsercentricsConsentUserResponse
import com.usercentrics.sdk.UsercentricsServiceConsent

import org.json.JSONObject

class CompliancePlugin {

    companion object {
        private val Log = UtilLogger();
    }

    /**
     * Both IDs stay empty until `init`, and a non-empty `settingsId` always takes precedence over
     * `ruleSetId`.
     */
    private var settingsId : String = ""
    private var ruleSetId : String = ""

    private val uc = UserCentricBridgePlugin()
    /**
     * Null until `initialiseCallbacks`, so every handler uses a safe call and silently drops
     * events that arrive earlier.
     */
    private var callbacks : ComplianceCMPCallbacks? = null

    /**
     * Passed to the bridge as the initialisation handler, and also called directly with `false`,
     * `false` when initialisation throws.
     */
    internal fun handleCMPInitialisation(initialised: Boolean, consentsReceivedBefore: Boolean) {
        val initResp = InitialiseCompleteResponse(uc.getUcSettings().toMutableMap(),initialised,consentsReceivedBefore);
        // Gson serialises the model to a string, which is reparsed into the `org.json` object that
        // `CruxNativeResponse` takes.
        val jsonString = Gson().toJson(initResp)
        val jsonObject = JSONObject(jsonString)

        val nativeResp = CruxNativeResponse(responseObject = jsonObject)
        callbacks?.onCMPInitialisedCallback(nativeResp)
    }

    internal fun handleCollectConsent(consent : List<UsercentricsServiceConsent>){
        // Reached only through `showCMPIfNeeded`, which passes this as its consent handler.
        val applyresp = ApplyConsentsResponse(uc.getTcString(),uc.getUcSettings(),consent)

        val jsonString = Gson().toJson(applyresp)
        val jsonObject = JSONObject(jsonString)

        val nativeResp = CruxNativeResponse(responseObject = jsonObject)

        callbacks?.onConsentsReceivedCallback(nativeResp)
    }

    internal fun handleOnResponse(ur : UsercentricsConsentUserResponse?){
        val popupresp = OnUserResponseResponse(uc.getTcString(),uc.getUcSettings(),ur)
        val jsonString = Gson().toJson(popupresp)
        val jsonObject = JSONObject(jsonString)

        val nativeResp = CruxNativeResponse(responseObject = jsonObject)
        callbacks?.onCMPResponseCallback(nativeResp)
    }

    /**
     * Registered as the TC string handler by `getTCStringInCallback`.
     */
    internal fun onTCStringResponse(string:String){
        val response = GetTCStringResponse(uc.getUcSettings(),string)

        val jsonString = Gson().toJson(response)
        val jsonObject = JSONObject(jsonString)

        val nativeResp = CruxNativeResponse(responseObject = jsonObject)
        callbacks?.onTCStringResponseCallback(nativeResp)
    }

    fun getTCStringInCallback(){
        // The TC string comes back through `onTCStringResponseCallback`, not as a return value.
        uc.setGetTCStringCallback(::onTCStringResponse)
    }

    fun init(context: Context, settingsID:String,rulesetID:String){
        settingsId = settingsID;
        ruleSetId = rulesetID;

        // With settings ID "a" and ruleset ID "b", only "a" is loaded, and with both empty nothing
        // is loaded.
        if(settingsId != "") {
            ComplianceConstants.load(settingsId)
        } else if(ruleSetId != ""){
            ComplianceConstants.load(ruleSetId)
        }

    }

    fun initialiseCMP(context: Context) {
        try {


            // Uses the same precedence as `init`, so the ID used here matches the constants loaded
            // there.
            if(settingsId != "") {
                Log.info(message = "Initialising usercentrics with settingsID : ${settingsId}");
                uc.initialiseWithSettingId(context, settingsId, ::handleCMPInitialisation)
            } else if(ruleSetId != ""){
                Log.info(message = "Initialising usercentrics with ruleSetId : ${ruleSetId}");
                uc.initialiseWithRuleSetId(context, ruleSetId, ::handleCMPInitialisation)
            } else {
                Log.error(message = "SettingsId and RulesetID both are unset. Returning ...")
            }
        } catch (e:Exception){
            handleCMPInitialisation(false,false)
        }
    }

    fun initialiseCallbacks(cbs: ComplianceCMPCallbacks){
        // Replaces any earlier callbacks, and later events go only to the new ones.
        callbacks = cbs;
    }

    fun showCMPFirstLayer(context: Context){
        uc.showFirstLayer(context,::handleOnResponse)
    }

    fun showCMPIfNeeded(activity: Activity){
        uc.showCMPIfNeeded(activity,::handleOnResponse,::handleCollectConsent)
    }

    fun showCMPSecondLayer(context: Context){
        uc.showSecondLayer(context,::handleOnResponse)
    }
}
