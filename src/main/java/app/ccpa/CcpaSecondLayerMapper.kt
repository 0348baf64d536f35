/*
 * Builds the CCPA second-layer model: a header with title, description, legal links, logo and an
 * optional language switch, a footer with a single save button and an optional opt-out label, and
 * two tabs. The categories tab groups services through v1.mapCategories, and the services tab
 * lists services one per entry and ends with the controller ID entry. Each service entry in both
 * tabs carries dpsDisplayFormat from settings and a consent value produced by
 * predefinedUIServiceConsent from the service's own consent. map() reads settings.ccpa with !!, so
 * ccpa must be non-null.
 */
package app.ccpa

import app.consent2.b_2
import ch.f_2
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import app.consent3.r0_2
import app.consent3.v1
import app.consent.model.a1_2
import app.consent.model.b0
import app.consent.model.b1_2
import app.consent.model.c0
import app.consent.model.c1_2
import app.consent.model.d0
import app.consent.model.f0_2
import app.consent.model.f2_2
import app.consent.model.h1_2
import app.consent.model.i_2
import app.consent.model.j_2
import app.consent.model.m1_2
import app.consent.model.n1_2
import app.consent.model.q0_2
import app.consent.model.r1
import app.consent.model.s0_2
import app.consent.model.w1_2
import app.consent.model.z
import sd.isMultiple

/**
 * Maps [UsercentricsSettings] to the CCPA second layer content [f2_2].
 */
class CcpaSecondLayerMapper(
    private val settings: UsercentricsSettings,
    private val theme: f0_2,
    private val controllerId: String,
    private val categories: List<UsercentricsCategory>,
    private val services: List<j_2>,
    private val isVariantEnabled: Boolean,
    private val legalBasisLocalization: LegalBasisLocalization
) : b_2(settings) {

    /**
     * The tab order in the result is fixed: categories first, then services.
     */
    fun map(): f2_2 {
        // Only the save button, mapped to z.OK with the theme's OK color, appears in this footer;
        // unlike the first layer, it has no manage-settings button.
        val buttonsLayout = bg.a_2(
            topRight = q0_2(settings.ccpa!!.btnSave, z.OK, theme.color.okButton)
        )

        // The services tab drops services whose isHidden is true, while the categories tab hands
        // the full services list to v1.mapCategories; with 5 services of which 1 is hidden, the
        // services tab shows 4 entries. The opt-out label is added only when removeDoNotSellToggle
        // is false.
        return f2_2(
            h1_2(
                settings.ccpa!!.secondLayerTitle,
                settings.ccpa!!.secondLayerDescription,
                listOf(
                    c1_2.legalLinkUrl(settings.labels.privacyPolicyLinkText, settings.privacyPolicyUrl, r0_2.PRIVACY_POLICY_LINK),
                    c1_2.legalLinkUrl(settings.labels.imprintLinkText, settings.imprintUrl, r0_2.IMPRINT_LINK)
                ).filterNot { it.isEmpty() },
                defaultLogoPosition,
                settings.customization?.logoUrl,
                settings.languagesAvailable.map { a1_2(it) }.sortedWith(cg.c_2()).let { languages ->
                    if (!settings.ccpa!!.secondLayerHideLanguageSwitch && languages.isMultiple())
                        // Languages are wrapped as a1_2 and sorted with cg.c_2() before the check.
                        // The switch appears only when settings do not hide it and isMultiple()
                        // holds for the sorted list, with settings.language as the current
                        // selection; otherwise the header gets null.
                        b1_2(languages, a1_2(settings.language))
                    else null
                },
                null,
                null
            ),

            s0_2(
                bg.c_2.mapPoweredBy(
                    i_2(settings.enablePoweredBy)
                ),
                if (!settings.ccpa!!.removeDoNotSellToggle)
                    ge.r0_2(settings.ccpa!!.optOutNoticeLabel)
                else null,
                isVariantEnabled,
                buttonsLayout.mapButtons(),
                buttonsLayout.mapButtonsLandscape()
            ),

            listOf(
                // Categories tab: each category with its services
                w1_2(
                    settings.secondLayer.tabsCategoriesLabel,
                    c0(
                        listOf(
                            b0(
                                null,
                                v1.mapCategories(categories, services).map { categoryProps ->
                                    com.usercentrics.sdk.models.settings.a_2(
                                        categoryProps,
                                        null,
                                        m1_2(
                                            categoryProps.services.map { service ->
                                                com.usercentrics.sdk.models.settings.c_2(
                                                    service,
                                                    null,
                                                    dpsDisplayFormat = settings.dpsDisplayFormat,
                                                    consent = predefinedUIServiceConsent(service.consent)
                                                )
                                            }
                                        ),
                                        categoryProps.category.description
                                    )
                                }
                            )
                        )
                    )
                ),

                // Services tab lists every service that is not hidden.
                w1_2(
                    settings.secondLayer.tabsServicesLabel,
                    n1_2(
                        listOf(
                            b0(
                                null,
                                services.filterNot(j_2::isHidden).map { service ->
                                    com.usercentrics.sdk.models.settings.a_2(
                                        service,
                                        null,
                                        r1(
                                            com.usercentrics.sdk.models.settings.c_2(
                                                service,
                                                null,
                                                dpsDisplayFormat = settings.dpsDisplayFormat,
                                                consent = predefinedUIServiceConsent(service.consent)
                                            )
                                        )
                                    )
                                },
                                d0(
                                    legalBasisLocalization.labels.controllerIdTitle,
                                    controllerId
                                )
                            )
                        )
                    )
                )
            )
        )
    }

    companion object {
        /**
         * Always LEFT for this layer: unlike the first layer, no settings value is read to change
         * it.
         */
        private val defaultLogoPosition = f_2.LEFT
    }
}
