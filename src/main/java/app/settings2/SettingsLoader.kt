/*
 * Loads the consent settings, removes deactivated consent templates, then fetches the services for
 * the templates whose category is known and overlays template and category fields onto each one.
 * loadSettings calls fetchFilteredSettings first, which updates settingsCache. Only after that
 * does it read shouldBypassCache and pass the flag into buildServices, so the cache decision
 * reflects the latest etag changes. The combined result replaces settings only when every step
 * succeeds, so a thrown fetch leaves the previous value in place.
 */
package app.settings2

import model.ServiceRef
import model.SettingsWithServices
import com.usercentrics.sdk.core.settings.SettingsInitializationParameters
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import remote.ServicesFetcher
import remote.SettingsFetcher

internal class SettingsLoader(
    private val settingsFetcher: SettingsFetcher,
    private val servicesFetcher: ServicesFetcher,
    private val settingsCache: SettingsCache,
) : SettingsHolder {

    /**
     * Stays null until the first loadSettings call completes, and each later load replaces it
     * whole.
     */
    override var settings: SettingsWithServices? = null

    override suspend fun loadSettings(parameters: SettingsInitializationParameters) {
        val fetchedSettings: UsercentricsSettings = fetchFilteredSettings(parameters)
        val (services, templateCount) = buildServices(
            jsonLanguage = parameters.jsonFileLanguage,
            settings = fetchedSettings,
            shouldBypassCache = settingsCache.shouldBypassCache()
        )

        this.settings = SettingsWithServices(
            settings = fetchedSettings,
            serviceList = services,
            consentTemplateCount = templateCount
        )
    }

    private suspend fun fetchFilteredSettings(parameters: SettingsInitializationParameters): UsercentricsSettings {
        val fetchedSettings = settingsFetcher.fetchSettings(parameters)
        // Runs after fetchSettings so the fetcher's etag flag reflects this fetch.
        settingsCache.update(parameters.languageEtagChanged, settingsFetcher.settingsEtagChanged)
        // Deactivated consent templates are dropped from the settings
        val filteredConsentTemplates = fetchedSettings.consentTemplates.filter { x -> x.isDeactivated != true }
        return fetchedSettings.copy(consentTemplates = filteredConsentTemplates)
    }

    private suspend fun buildServices(
        jsonLanguage: String?,
        settings: UsercentricsSettings,
        shouldBypassCache: Boolean,
    ) : Pair<List<UsercentricsService>, Int> {
        // When two categories share a slug, associateBy keeps the last one. When categories are
        // null the map is empty, so every template is skipped and an empty list with count 0 is
        // returned.
        val categoriesBySlug = settings.categories?.associateBy { it.categorySlug } ?: mapOf()

        // Only templates whose category is known are requested, together with their sub-consents
        val consentTemplates = mutableListOf<ServiceRef>()
        // Counts parent templates only; a template with two sub-consents adds three refs but
        // raises the count by one.
        var consentTemplateCount = 0
       settings.consentTemplates.forEach{ consentTemplate ->
           if(!categoriesBySlug.containsKey(consentTemplate.categorySlug)){
                return@forEach
            }

            consentTemplates.add(ServiceRef(consentTemplate.templateId, consentTemplate.version))
            consentTemplate.subConsents.forEach{ subConsent ->
                consentTemplates.add(ServiceRef(subConsent.templateId, subConsent.version))
            }
            consentTemplateCount ++
        }

        val consentTemplatesSorted = consentTemplates.sortedWith(ConsentTemplateComparator())
        // When no template has a known category, no service request is made.
        if (consentTemplatesSorted.isEmpty()){
            return Pair(listOf<UsercentricsService>(), 0)
        }

        val services = servicesFetcher.fetchServices(
            jsonLanguage, consentTemplatesSorted, shouldBypassCache)
        val allConsentTemplates = settings.consentTemplates

        val servicesMapped = services.mapNotNull { service ->
            val consentTemplate = allConsentTemplates.firstOrNull{ x-> service.templateId == x.templateId   }
            val category = consentTemplate?.categorySlug?.let{ categoriesBySlug[it] }
                if (consentTemplate==null || category==null)
                    return@mapNotNull null

            // The template's legal basis wins unless it is missing or empty
            val legalBasisList = if((consentTemplate.legalBasisList?.count()?:0) > 0){
                consentTemplate.legalBasisList
            } else {
                service.legalBasisList
            }

            return@mapNotNull service.copy(
                legalBasisList = legalBasisList,
                categorySlug = category.categorySlug,
                isHidden = category.isHidden || consentTemplate.isHidden,
                deactivated = consentTemplate.isDeactivated,
                autoUpdateAllowed = consentTemplate.isAutoUpdateAllowed,
                disableLegalBasis = consentTemplate.disableLegalBasis,
                isEssential = category.isEssential
            )
        }

        // The count is the number of templates requested, not the number of services returned.
        return Pair(servicesMapped, consentTemplateCount)
    }
}
