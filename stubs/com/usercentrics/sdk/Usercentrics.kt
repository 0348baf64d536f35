// Stand-in for the Usercentrics consent SDK (the consent service is not rebuilt). initialize keeps the
// options; isReady answers on the main looper, or fails when failInitialization is set; the banner
// answers with bannerInteraction over the services in the public settings below, and the answer is kept
// so that later isReady calls no longer ask for consent.
package com.usercentrics.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import java.util.UUID

object Usercentrics {
    /** Settings for tests and the runner. */
    @JvmField var failInitialization: Boolean = false
    @JvmField var bannerInteraction: UsercentricsUserInteraction = UsercentricsUserInteraction.ACCEPT_ALL
    @JvmField var serviceTemplateIds: List<String> = emptyList()
    @JvmField var countryCode: String = ""
    @JvmField var regionCode: String = ""

    private var sdk: UsercentricsSDK? = null

    fun initialize(context: Context, options: UsercentricsOptions) {
        sdk = UsercentricsSDK(options)
    }

    fun isReady(onSuccess: (UsercentricsReadyStatus) -> Unit, onFailure: (UsercentricsError) -> Unit) {
        val current = sdk
        Handler(Looper.getMainLooper()).post {
            if (current == null || failInitialization) {
                onFailure(UsercentricsError("Usercentrics was not initialized"))
            } else {
                onSuccess(UsercentricsReadyStatus(current.consents == null, current.consents ?: emptyList()))
            }
        }
    }

    fun getInstance(): UsercentricsSDK = sdk ?: throw IllegalStateException("Usercentrics was not initialized")
}

class UsercentricsSDK internal constructor(private val options: UsercentricsOptions) {
    val controllerId: String = UUID.randomUUID().toString()
    internal var consents: List<UsercentricsServiceConsent>? = null

    val cmpData: UsercentricsCMPData
        get() = UsercentricsCMPData(
            UsercentricsSettings(options.settingsId.ifEmpty { options.ruleSetId }, "1.0.0"),
            UsercentricsLocation(Usercentrics.countryCode, Usercentrics.regionCode),
            UsercentricsVariant.DEFAULT,
        )

    /**
     * This stub always hands back a fixed TCFData, where the Usercentrics SDK builds it from the
     * loaded TCF settings and the stored consent.
     */
    fun getTCFData(callback: (TCFData) -> Unit) {
        callback(TCFData(""))
    }

    internal fun answer(interaction: UsercentricsUserInteraction): UsercentricsConsentUserResponse {
        // In this stub, any interaction other than ACCEPT_ALL denies every listed service, where a
        // granular choice in the Usercentrics banner can grant some services and deny others.
        val granted = interaction == UsercentricsUserInteraction.ACCEPT_ALL
        val given = Usercentrics.serviceTemplateIds.map {
            UsercentricsServiceConsent(it, granted, it, "1.0.0", false)
        }
        consents = given
        return UsercentricsConsentUserResponse(interaction, given, controllerId)
    }
}

class UsercentricsBanner(private val context: Context, private val settings: BannerSettings? = null) {
    fun showFirstLayer(onResponse: (UsercentricsConsentUserResponse?) -> Unit) {
        show(onResponse)
    }

    fun showSecondLayer(onResponse: (UsercentricsConsentUserResponse?) -> Unit) {
        show(onResponse)
    }

    private fun show(onResponse: (UsercentricsConsentUserResponse?) -> Unit) {
        val interaction = Usercentrics.bannerInteraction
        Handler(Looper.getMainLooper()).post {
            onResponse(Usercentrics.getInstance().answer(interaction))
        }
    }
}
