/*
 * Builds the CCPA first-layer model from the settings and theme given at construction. map()
 * assembles a header with title, descriptions, legal links and logo data, and a footer with save
 * and manage-settings buttons in theme colors plus an optional opt-out label.
 */
package app.ccpa

import app.consent2.a_2
import app.consent2.c_2
import ch.e_2
import ch.f_2
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import app.consent.model.c1_2
import app.consent.model.e2_2
import app.consent.model.f0_2
import app.consent.model.i_2
import app.consent.model.p0_2
import app.consent.model.q0_2
import app.consent.model.r0_2
import app.consent.model.s0_2
import app.consent.model.z

/**
 * Maps [UsercentricsSettings] to the CCPA first layer content [e2_2].
 */
class CcpaFirstLayerMapper(
    private val settings: UsercentricsSettings,
    private val theme: f0_2,
    private val isVariantEnabled: Boolean
) {
    /**
     * Requires settings.ccpa to be non-null: the header and buttons read it with !!, which throws
     * NullPointerException otherwise.
     */
    fun map(): e2_2 {
        // Falls back to e2_2.defaultLayout when ccpa or its mobile variant is null.
        val mobileLayout = settings.ccpa?.firstLayerMobileVariant ?: e2_2.defaultLayout

        // The mobile description is passed only while its active flag is set, and a missing app
        // description becomes an empty string. The close-icon flag is null when firstLayer or
        // closeOption is missing, and true only when closeOption equals e_2.ICON.
        val header = p0_2(
            settings.ccpa!!.firstLayerTitle,
            if (settings.ccpa!!.firstLayerMobileDescriptionIsActive)
                settings.ccpa!!.firstLayerMobileDescription else null,
            settings.ccpa!!.appFirstLayerDescription ?: "",
            listOf(
                c1_2.legalLinkUrl(settings.labels.privacyPolicyLinkText, settings.privacyPolicyUrl, fd.r0_2.PRIVACY_POLICY_LINK),
                c1_2.legalLinkUrl(settings.labels.imprintLinkText, settings.imprintUrl, fd.r0_2.IMPRINT_LINK)
            ).filterNot { it.isEmpty() },
            settings.firstLayer?.logoPosition ?: defaultLogoPosition,
            settings.customization?.logoUrl,
            null,
            null,
            settings.firstLayer?.closeOption?.equals(e_2.ICON),
            settings.labels.btnBannerReadMore
        )

        // Footer: save button, manage-settings button and, unless the toggle is removed, the opt-out notice label
        val buttonsLayout = a_2(
            topRight = q0_2(settings.ccpa!!.btnSave, z.OK, theme.color.okButton),
            topLeft = q0_2(settings.ccpa!!.btnMoreInfo, z.MANAGE_SETTINGS, theme.color.manageButton)
        )
        // Portrait and landscape button arrangements both come from the same buttonsLayout, so
        // changing it affects both orientations.
        val secondLayerFooter = s0_2(
            c_2.mapPoweredBy(
                i_2(settings.enablePoweredBy)
            ),
            if (!settings.ccpa!!.removeDoNotSellToggle)
                r0_2(settings.ccpa!!.optOutNoticeLabel)
            else null,
            isVariantEnabled,
            buttonsLayout.mapButtons(),
            buttonsLayout.mapButtonsLandscape()
        )

        return e2_2(
            mobileLayout,
            header,
            secondLayerFooter,
            emptyList()
        )
    }

    companion object {
        /**
         * Used when firstLayer or its logoPosition is null.
         */
        private val defaultLogoPosition = f_2.LEFT
    }
}
