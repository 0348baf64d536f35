/*
 * Builds an OMID native audio ad session. It collects verification script resources from the given
 * nodes and loads the OM JavaScript through JsSdkFactory. It combines both with a partner built
 * from PARTNER_NAME and the version into a native session context, then creates the session from
 * an audio configuration. When requested, it marks the ad's own controls as friendly obstructions
 * and registers the ad view, waiting for layout if the view has no size yet. The returned session
 * is not started here; the caller starts it.
 */
package com.evtavio.sdk.services.openmeasurement.util

import android.content.Context
import android.view.View
import com.evtavio.sdk.data.models.VerificationNode
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.iab.omid.library.audiomob.adsession.AdSession
import com.iab.omid.library.audiomob.adsession.AdSessionConfiguration
import com.iab.omid.library.audiomob.adsession.AdSessionContext
import com.iab.omid.library.audiomob.adsession.CreativeType
import com.iab.omid.library.audiomob.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.audiomob.adsession.ImpressionType
import com.iab.omid.library.audiomob.adsession.Owner
import com.iab.omid.library.audiomob.adsession.Partner
import com.iab.omid.library.audiomob.adsession.VerificationScriptResource
import java.net.MalformedURLException
import java.net.URL

internal object AdSessionFactory {
    private const val PARTNER_NAME = "Vexora"

    fun getNativeAdSession(
        context: Context,
        customReferenceData: String?,
        verificationNodes: List<VerificationNode>,
        version: String?,
        audioView: View?,
        skipButton: View?,
        countdownTextView: View?,
        adProgressBar: View?,
        reportButton: View?,
        buttonInfo: View?,
        addFriendlyObstructions: Boolean,
        amDebug: IAMDebug,
        muteBtn: View?,
        unmuteBtn: View?,
    ): AdSession {
        // Audio creative with an audible impression; the native layer owns both impression and
        // media events, and the final false leaves verification scripts unisolated.
        val config = AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.AUDIO,
            ImpressionType.AUDIBLE,
            Owner.NATIVE,
            Owner.NATIVE,
            false,
        )

        val omidPartner = Partner.createPartner(PARTNER_NAME, version)

        val verificationScriptResources = mutableListOf<VerificationScriptResource>()
        // A node whose URL cannot be parsed, or whose resource creation throws, is logged and
        // skipped. The session is still built from the remaining nodes, possibly with an empty
        // list.
        verificationNodes.forEach {
            try {
                verificationScriptResources.addAll(
                    getVerificationScriptResources(
                        it.resource,
                        it.parameters,
                        it.vendor,
                    ),
                )
            } catch (e: Exception) {
                amDebug.log("Unable to instantiate session context: Failed to create verification resource for vendor. error: $e")
            }
        }

        // Errors loading the JS asset are rethrown by getJsSdk and leave this method without a
        // session; the null argument is the content URL.
        val adSessionContext = AdSessionContext.createNativeAdSessionContext(
            omidPartner,
            JsSdkFactory.getJsSdk(context, amDebug),
            verificationScriptResources,
            null,
            customReferenceData,
        )

        val nativeAdSession = AdSession.createAdSession(config, adSessionContext)

        // Obstructions and the ad view are set up only when the flag is on and audioView exists;
        // addFriendlyObstruction skips each null control view.
        if (addFriendlyObstructions) {
            if (audioView != null) {
                addFriendlyObstruction(nativeAdSession, skipButton, "Banner skip button")
                addFriendlyObstruction(nativeAdSession, countdownTextView, "Banner countdown text")
                addFriendlyObstruction(nativeAdSession, adProgressBar, "Banner progress bar")
                addFriendlyObstruction(nativeAdSession, reportButton, "Banner report button")
                addFriendlyObstruction(nativeAdSession, buttonInfo, "Banner report info icon")
                addFriendlyObstruction(nativeAdSession, muteBtn, "Mute button")
                addFriendlyObstruction(nativeAdSession, unmuteBtn, "Unmute button")

                registerAdView(audioView, nativeAdSession, amDebug)
            }
        }

        return nativeAdSession
    }

    private fun getVerificationScriptResources(
        resourcesUrl: String?,
        params: String?,
        vendorKey: String?,
    ): List<VerificationScriptResource> {
        // Parameters are used only when params is non-null and non-empty, and only then is
        // vendorKey passed. For params "" the vendorKey is dropped and the resource is created
        // from the URL alone.
        val verificationScriptResource = if (params?.isNotEmpty() == true) {
            VerificationScriptResource
                .createVerificationScriptResourceWithParameters(vendorKey, getURL(resourcesUrl), params)
        } else {
            VerificationScriptResource.createVerificationScriptResourceWithoutParameters(getURL(resourcesUrl))
        }

        return listOf(verificationScriptResource)
    }

    private fun registerAdView(root: View?, adSession: AdSession, amDebug: IAMDebug) {
        if (root == null) {
            amDebug.log("Open Measurement can't find the activity's root view.")
            return
        }

        try {
            // A zero width or height means layout has not happened yet. The posted block checks
            // once more after layout and registers nothing if the view is still empty, with no
            // further retry.
            if (root.width != 0 && root.height != 0) {
                adSession.registerAdView(root)
            } else {
                // Retry once the view has been laid out
                root.post {
                    if (root.width > 0 && root.height > 0) {
                        adSession.registerAdView(root)
                    }
                }
            }
        } catch (e: Exception) {
            amDebug.log("Failed to register view with OM SDK: $e")
        }
    }

    private fun addFriendlyObstruction(adSession: AdSession, view: View?, purpose: String) {
        view?.let {
            adSession.addFriendlyObstruction(it, FriendlyObstructionPurpose.OTHER, purpose)
        }
    }

    @Throws(MalformedURLException::class)
    fun getURL(url: String?): URL = URL(url)
}
