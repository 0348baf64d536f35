/*
 * Turns the consent settings, categories and services into display models for the second consent
 * layer. map() builds the phone view from a header, a footer of buttons and tabs. mapTV() builds a
 * simpler TV view of title, labels and one card section. Both read the deny label from
 * denyButtonText2. The hideDataProcessing flag decides the tabs: with it set, map() shows one
 * unlabeled categories tab, and the controller ID goes in that tab's section. Without it, a
 * services tab follows, and that tab carries the ID. Nothing here is mutated after construction,
 * so the methods can be called in any order and more than once.
 */
package app.consent.secondlayer

import app.consent2.ButtonsLayout
import app.consent2.ConsentHistoryMapper
import app.consent2.PoweredByMapper
import app.consent3.CategoryMapper
import app.consent3.CategoryProps
import app.consent3.LegalLinkType
import util.Strings
import app.consent.model.ButtonItem
import app.consent.model.ButtonType
import app.consent.model.CategoryTabContent
import app.consent.model.ColorTheme
import app.consent.model.ConsentService
import app.consent.model.ControllerIdItem
import app.consent.model.LanguageOption
import app.consent.model.LanguageSettings
import model.LegalLink
import app.consent.model.PoweredByInfo
import app.consent.model.SecondLayerFooter
import app.consent.model.SecondLayerHeader
import app.consent.model.SecondLayerView
import app.consent.model.ServiceItem
import app.consent.model.ServiceListContent
import app.consent.model.ServiceSettings
import app.consent.model.ServicesTabContent
import app.consent.model.SpecialFeatureLabels
import app.consent.model.SwitchSettingsItem
import app.consent.model.Tab
import model.TabSection
import model.TvSecondLayerContent
import app.consent.model.TvSecondLayerView
import style.SectionAlignment
import com.usercentrics.sdk.models.settings.a_2
import com.usercentrics.sdk.models.settings.c_2
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

class SecondLayerMapper(
    private val settings: UsercentricsSettings,
    private val legalBasisLocalization: LegalBasisLocalization,
    private val colorTheme: ColorTheme,
    private val controllerId: String,
    private val categories: List<UsercentricsCategory>,
    private val services: List<ConsentService>,
    private val viewSettings: ServiceSettings
) : ConsentHistoryMapper(settings) {
    /**
     * Both flags are read once, when the object is constructed, and every method below uses these
     * copies rather than reading settings.secondLayer again.
     */
    private val hideToggles = settings.secondLayer.hideTogglesForServices
    private val hideDataProcessing = settings.secondLayer.hideDataProcessingServices

    companion object {
        /**
         * Every header built here uses this fixed alignment; no setting changes it.
         */
        private val logoAlignment: SectionAlignment = SectionAlignment.LEFT
    }

    /**
     * Builds the section for the categories tab. Each category gets its service list only when
     * data processing services are shown. The controller ID is attached here only when they are
     * hidden, because then no services tab exists to carry it.
     */
    fun buildCategories(): TabSection {
        val categoryProps = CategoryMapper.mapCategories(categories, services)
        val categoryProps2 = categoryProps.map { categoryProp: CategoryProps ->
            val serviceList = if (hideDataProcessing) {
                null
            } else {
                // Each service is wrapped with the shared hideToggles choice, the display format
                // and the UI properties derived from its own consent state.
                val serviceConfigs = categoryProp.services.map { service: ConsentService ->
                    c_2(
                        service = service,
                        isSwitchHidden = hideToggles,
                        dpsDisplayFormat = settings.dpsDisplayFormat,
                        consentStatusUIProperties = predefinedUIServiceConsent(service.consent)
                    )
                }
                ServiceListContent(serviceConfigs)
            }

            a_2(
                category = categoryProp,
                serviceList = serviceList,
                description = categoryProp.category.description
            )
        }

        // This is the reverse of the check above, so across both tabs the controller ID appears
        // exactly once.
        val controllerIdItem = if (hideDataProcessing) {
            ControllerIdItem(
                legalBasisLocalization.labels.controllerIdTitle,
                controllerId
            )
        } else {
            null
        }

        return TabSection(
            null,
            categoryProps2,
            controllerIdItem
        )
    }

    /**
     * Resolves the deny label in three steps. It returns "" when the deny button is hidden.
     * Otherwise it uses the custom text if that is not null or blank, and falls back to
     * labels.btnDeny. For example, a custom text of "  " is blank, so btnDeny is used. The == true
     * comparison treats a null hideButtonDeny as not hidden.
     */
    val denyButtonText2: String
        get() {
            val settings = this.settings
            val hideBtnDeny = settings.secondLayer.hideButtonDeny == true

            if (hideBtnDeny) {
                return ""
            }

            val denyButtonText2 = settings.secondLayer.denyButtonText
            if (!denyButtonText2.isNullOrBlank()) {
                return denyButtonText2
            }

            return settings.labels.btnDeny
        }

    fun map(): SecondLayerView {
        val settings = this.settings
        // When this yields null, the header description falls back to labels.headerModal further
        // down.
        val emptyToNull = Strings.emptyToNull(settings.labels.secondLayerDescriptionHtml)

        val languagesAvailable = settings.languagesAvailable
        // Each available language is wrapped as an option, then ordered by
        // LanguageOptionComparator before the switch is built.
        val options = languagesAvailable.map { LanguageOption(it) }.sortedWith(
            LanguageOptionComparator()
        )

        val hideLanguageSwitch = this.settings.secondLayer.hideLanguageSwitch == true
        // The header gets no language switch, only null, when the switch is hidden or the
        // Strings.isMultiple check on the options fails. Otherwise the current settings.language
        // is preselected.
        val languageSettings = if (!hideLanguageSwitch && Strings.isMultiple(options)) {
            LanguageSettings(
                options = options,
                defaultOption = LanguageOption(settings.language)
            )
        } else {
            null
        }

        val logoUrl = settings.customization?.logoUrl

        // With data processing hidden, the header shows no legal links. Otherwise only links whose
        // label is non-empty are kept, and the URL is not checked. For example, an empty
        // imprintLinkText leaves just the privacy policy link.
        val legalLinks = if (hideDataProcessing) {
            emptyList()
        } else {
            listOf(
                LegalLink.legalLinkUrl(
                    label = settings.labels.privacyPolicyLinkText,
                    url = settings.privacyPolicyUrl,
                    legalLinkType = LegalLinkType.PRIVACY_POLICY_LINK
                ),
                LegalLink.legalLinkUrl(
                    label = settings.labels.imprintLinkText,
                    url = settings.imprintUrl,
                    legalLinkType = LegalLinkType.IMPRINT_LINK
                )
            ).filter { legalLink -> legalLink.label.isNotEmpty() }
        }

        val secondLayerHeader = SecondLayerHeader(
            title = settings.labels.secondLayerTitle ?: "",
            description = emptyToNull ?: settings.labels.headerModal,
            legalLinks = legalLinks,
            logoAlignment = logoAlignment,
            logoUrl = logoUrl,
            languageSettings = languageSettings,
            null,
            null
        )

        // The same flag as in denyButtonText2 is evaluated again. Here, a hidden deny button
        // becomes null and the footer leaves it out; no button with an empty label is created.
        val hideBtnDeny = settings.secondLayer.hideButtonDeny == true

        val buttonDeny = if (hideBtnDeny) {
            null
        } else {
            ButtonItem(
                label = denyButtonText2,
                buttonType = ButtonType.DENY_ALL,
                colors = colorTheme.color.denyAllButton
            )
        }

        // The accept label follows the same rule as the deny label: custom text if it is not
        // blank, else labels.btnAcceptAll.
        val buttonAccept = ButtonItem(
            label = if (!settings.secondLayer.acceptButtonText.isNullOrBlank()) {
                settings.secondLayer.acceptButtonText
            } else {
                settings.labels.btnAcceptAll
            },
            buttonType = ButtonType.ACCEPT_ALL,
            colors = colorTheme.color.acceptAllButton
        )

        // One layout holds all three buttons. mapButtons and mapButtonsLandscape derive the
        // portrait and landscape arrangements from it for the footer.
        val buttonsMap = ButtonsLayout(
            acceptAll = buttonAccept,
            denyAll = buttonDeny,
            save = ButtonItem(
                label = settings.labels.btnSave,
                buttonType = ButtonType.SAVE_SETTINGS,
                colors = colorTheme.color.saveButton
            )
        )

        // The powered-by item is derived only from settings.enablePoweredBy.
        val poweredBy = PoweredByInfo(enablePoweredBy = settings.enablePoweredBy)
        val powered = PoweredByMapper.mapPoweredBy(poweredBy)

        val footer = SecondLayerFooter(
            poweredByItem = powered,
            buttonsMap = buttonsMap.mapButtons(),
            buttonsMapLandscape = buttonsMap.mapButtonsLandscape()
        )

        val views = if (hideDataProcessing) {
            // Remove label for Tabs if Data Processing is hidden
            listOf(
                Tab(
                    label = "",
                    content = CategoryTabContent(listOf(buildCategories()))
                )
            )
        } else {
            // The two-tab layout. The first tab reuses buildCategories, which in this branch
            // includes service lists and leaves out the controller ID.
            val categoriesTab = Tab(
                label = settings.secondLayer.tabsCategoriesLabel,
                content = CategoryTabContent(listOf(buildCategories()))
            )

            // Services flagged isHidden are left out of the services tab. Each remaining service
            // gets a toggle unless hideToggles is set, and its own details with consent status.
            val serviceConfigs = services.filter { !it.isHidden }.map { s: ConsentService ->
                val switchItem = if (hideToggles) null else SwitchSettingsItem(
                    service = s
                )

                val serviceDetails = c_2(
                    service = s,
                    dpsDisplayFormat = settings.dpsDisplayFormat,
                    consentStatusUIProperties = predefinedUIServiceConsent(
                        s.consent
                    )
                )

                a_2(
                    service = s,
                    switchSettingsItem = switchItem,
                    serviceItem = ServiceItem(serviceDetails)
                )
            }

            // In this branch the controller ID is always placed in the services section. This
            // matches buildCategories, which omits it when data processing is shown.
            val controllerIdItem = ControllerIdItem(
                label = legalBasisLocalization.labels.controllerIdTitle,
                controllerId = controllerId
            )

            val servicesSection = TabSection(
                null,
                serviceConfigs,
                controllerIdItem
            )

            val servicesTabContent = ServicesTabContent(listOf(servicesSection))
            val servicesTab = Tab(
                label = settings.secondLayer.tabsServicesLabel,
                content = servicesTabContent
            )

            listOf(categoriesTab, servicesTab)
        }

        return SecondLayerView(secondLayerHeader, footer = footer, tabs = views)
    }

    /**
     * Builds the TV variant. The special-feature toggle labels fall back to "On" and "Off" when
     * tcf2 or the label is null. The deny text comes from denyButtonText2, so it is "" when the
     * deny button is hidden.
     */
    fun mapTV(): TvSecondLayerView {
        val settings = settings

        val secondLayerTitle = settings.labels.secondLayerTitle ?: ""
        val btnSave = settings.labels.btnSave
        val toggleOnTitle = settings.tcf2?.togglesSpecialFeaturesToggleOn ?: "On"
        val toggleOffTitle = settings.tcf2?.togglesSpecialFeaturesToggleOff ?: "Off"
        val specialFeatureLabels = SpecialFeatureLabels(toggleOnTitle, toggleOffTitle)
        val tabsCategoriesLabel = settings.secondLayer.tabsCategoriesLabel
        val tabsServicesLabel = settings.secondLayer.tabsServicesLabel
        val consent = settings.labels.consent
        val viewSettings = viewSettings
        val legalBasisLocalization = legalBasisLocalization
        val hideToggles = hideToggles

        // This list holds exactly one element: the result of mapping all categories, with their
        // services, through a single ConsentSectionHolder configured with the tab labels, consent
        // label and toggle flag.
        val mutableList = listOf(
            ConsentSectionHolder(
                tabsCategoriesLabel = tabsCategoriesLabel,
                tabsServicesLabel = tabsServicesLabel,
                consent = consent,
                hideToggles = hideToggles,
                settings = settings,
                viewSettings = viewSettings,
                legalBasisLocalization = legalBasisLocalization
            ).map(
                categories = CategoryMapper.mapCategories(
                    categories = categories,
                    allServices = services
                )
            )
        )

        val secondLayerSections = TvSecondLayerContent.CardsSection(
            categories = mutableList
        )

        val denyButtonText = denyButtonText2

        return TvSecondLayerView(
            secondLayerTitle = secondLayerTitle,
            btnSave = btnSave,
            denyButtonText = denyButtonText,
            specialFeatureLabels = specialFeatureLabels,
            secondLayerSections = secondLayerSections
        )
    }
}
