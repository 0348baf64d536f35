/*
 * Derives a UID2 advertising token from the cached user email and hands it to several ad SDKs.
 * initialize reads the cached email, picks the staging or production config from test mode, starts
 * UID2Manager and reports readiness through the feature controller's uidIntegration callbacks.
 * updateAdvertisingToken reuses a token UID2Manager already holds; otherwise it normalizes,
 * SHA-256 hashes and Base64-encodes the email and asks UID2Manager to generate an identity, unless
 * the status is OPT_OUT. The token ends up in uidToken, which the setToken methods pass on, so
 * they are meant to run after a token is set. initialize must run before updateAdvertisingToken
 * because the config is read with !!.
 */
package `in`.mellavo.admon.feature

import com.applovin.sdk.AppLovinSdk
import com.inmobi.sdk.InMobiSdk
import com.renlarix.sdk.RenlaRixTargetingData
import com.uid2.InitializationException
import com.uid2.UID2Manager
import com.uid2.data.IdentityRequest

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.constants.FeatureConstants
import `in`.mellavo.admon.util.Logger

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Base64
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject
import org.prebid.mobile.UID2Helper

object AndroidUIDIntegration {

    /**
     * Written only by setAdvertisingToken and null until then; read by token and by every setToken
     * method.
     */
    private var uidToken: String? = null

    val token: String?
        get() = uidToken

    /**
     * Holds the raw cached email after initialize and is overwritten in place by normalization and
     * hashing, so after processUserEmail it holds either the Base64 hash or an empty string.
     */
    private var userEmail : String = ""
    /**
     * Set in initialize; its "url", "subscriptionId" and "publicKey" entries are read.
     */
    private var uidConfig: Map<String, String>? = null

    /**
     * Runs only after processUserEmail has turned userEmail into the hash. The identity result
     * arrives asynchronously in the generateIdentity callback. A missing config key makes !!
     * throw, and that exception is logged here.
     */
    private fun checkIdentityStatus(){
        try{
            val status = UID2Manager.getInstance().currentIdentityStatus
            // The status is compared by its string form, and the same string is passed on as
            // handleIdentityResult's first argument.
            val statusStr = status.toString()
            if(statusStr == "OPT_OUT"){
                AdmonMediation.getInstance().featureController.uidIntegration.onProcessComplete()
                return
            }
            val emailHash = IdentityRequest.EmailHash(userEmail)
            val subscriptionId = uidConfig!!["subscriptionId"]!!
            val pubKey = uidConfig!!["publicKey"]!!

            UID2Manager.getInstance().generateIdentity(emailHash, subscriptionId, pubKey) { result ->
                handleIdentityResult(statusStr, result)
            }
        }
        catch (e: Exception){
            Logger.e("Feature:", "UIDIntegration: Exception in generating identity", e)

        }

    }

    /**
     * The UTF-8 bytes give a 32-byte SHA-256 digest, which Base64-encodes to 44 characters ending
     * in one "=".
     */
    private fun getSha256HashedEncodedEmail() {
        try {
            val normalizedEmailBytes = userEmail.toByteArray(StandardCharsets.UTF_8)
            val hashedEmailNormalizedBytes: ByteArray = MessageDigest
                .getInstance("SHA-256")
                .digest(normalizedEmailBytes)
            userEmail = Base64.getEncoder().encodeToString(hashedEmailNormalizedBytes)
        } catch (e: Exception) {
            Logger.e("Feature:", "UIDIntegration: Could not assign UID token", e)
            // Clearing the email makes updateAdvertisingToken finish without requesting an
            // identity.
            userEmail = ""
        }
    }

    private fun normalizeUserEmail() {
        val email = userEmail.trim().lowercase(Locale.ROOT)
        this.userEmail = email

        // Gmail addresses: drop dots and any "+" suffix from the local part
        if(email.endsWith("@gmail.com")){
            var emailAddress = userEmail.substring(0, userEmail.length - "@gmail.com".length).replace(".", "")

            val plusIndex = emailAddress.indexOf("+")
            if(plusIndex != -1) {
                emailAddress = emailAddress.substring(0, plusIndex)
            }
            this.userEmail = "$emailAddress@gmail.com"
        }
    }

    private fun processUserEmail(){
        normalizeUserEmail()
        Logger.d("Feature:", "UIDIntegration: Normalized user email is $userEmail")
        // An empty email is left empty rather than hashed, and the caller takes that as the signal
        // to skip identity generation.
        if(userEmail.isNotEmpty()){
            getSha256HashedEncodedEmail()
        }
        Logger.d("Feature:", "UIDIntegration: Final encoded email is $userEmail")
    }

    private fun setAdvertisingToken(advertisingToken: String){
        // Stored before the try, so the setToken methods see the token even if the calls below
        // throw.
        uidToken = advertisingToken
        try{
            UID2Manager.getInstance().currentIdentity?.let{ UID2Manager.getInstance().setIdentity(it) }
            AdmonMediation.getInstance().featureController.uidIntegration.onAdvertisingTokenSuccess()
        }
        catch (e: Exception){
            Logger.e("Feature:", "UIDIntegration: Could not assign UID token", e)
        }
    }

    /**
     * publisher receives the status string from checkIdentityStatus. On success the token is read
     * back from UID2Manager, and a null token is reported as a failure. onProcessComplete runs
     * after both branches.
     */
    private fun handleIdentityResult(publisher: String, result: UID2Manager.GenerateIdentityResult) {
        when (result) {
            is UID2Manager.GenerateIdentityResult.Success -> {
                AdmonMediation.getInstance().featureController.uidIntegration.onGenerateIdentitySuccess(publisher)
                val advertisingToken = UID2Manager.getInstance().advertisingToken
                if(advertisingToken != null) {
                    setAdvertisingToken(advertisingToken)
                }
                else {
                    AdmonMediation.getInstance().featureController.uidIntegration.onAdvertisingTokenFailure()
                }
            }
            is UID2Manager.GenerateIdentityResult.Error -> {
                AdmonMediation.getInstance().featureController.uidIntegration.onGenerateIdentityFailure(result.ex.toString())
            }
        }
        AdmonMediation.getInstance().featureController.uidIntegration.onProcessComplete()
    }

    private fun notifyInitialized() {
        AdmonMediation.getInstance().featureController.uidIntegration.onInitialized()
    }

    /**
     * Throws if the activity is null. A config without "url" passes an empty string to
     * UID2Manager.init.
     */
    @Throws(InitializationException::class)
    fun initialize(){
        userEmail = AdmonMediation.getInstance().applicationData.cachedUserEmail

        uidConfig = if(AdmonMediation.getInstance().applicationData.cachedTestMode) {
            FeatureConstants.AD_UID_STAGING_CONFIG
        }
        else{
            FeatureConstants.AD_UID_PROD_CONFIG
        }

        UID2Manager.init(AdmonMediationSettings.getInstance().activity!!,uidConfig?.get("url") ?: "")
        UID2Manager.getInstance().setOnInitialized { notifyInitialized() }
    }

    fun setTokenRenlaRix() {
        // uidToken is passed even when it is null.
        RenlaRixTargetingData.setExtendedUserId("uidapi.com", uidToken)
    }

    fun setTokenPrebid() {
        uidToken?.let { UID2Helper.setUID2Token(it) }
    }

    @Throws(JSONException::class)
    fun setTokenInMobi() {
        val userDataObj = JSONObject()
        // With org.json, putting a null value removes the key, so a missing token sends an empty
        // object.
        userDataObj.put("uidapi.com", uidToken)
        InMobiSdk.setPublisherProvidedUnifiedId(userDataObj)
    }

    fun setTokenAppLovin() {
        AppLovinSdk.getInstance(AdmonMediationSettings.getInstance().activity!!).settings
            .setExtraParameter("uid2_token", uidToken)
    }

    /**
     * An existing non-empty token is reused and completion is reported at once. Otherwise the
     * email is processed, and an empty result ends the process without a request.
     */
    fun updateAdvertisingToken(){
        val advertisingToken : String? = UID2Manager.getInstance().advertisingToken
        if(advertisingToken.isNullOrEmpty()){
            processUserEmail()
            if(userEmail.isEmpty()){
                AdmonMediation.getInstance().featureController.uidIntegration.onProcessComplete()
            }
            else {
                checkIdentityStatus()
            }
        } else {
            setAdvertisingToken(advertisingToken)
            AdmonMediation.getInstance().featureController.uidIntegration.onProcessComplete()
        }
    }

}
