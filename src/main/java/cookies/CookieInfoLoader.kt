/*
 * Produces cookie info for a consent update by mapping data stored under the given key; the event
 * content is ignored.
 */
package cookies

import dispatch.ConsentUpdate
import mapper.CookieInfoMapper
import app.consent.model.CookieInfo

internal class CookieInfoLoader(
    private val repository: CookieInfoRepository,
    private val storageKey: String
) {
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") event: ConsentUpdate): List<CookieInfo> {
        val declarations = CookieInfoRepository.`_access$getVendorListOrTranslatedDeclarationsPurposes`(repository).orEmpty()
        val cookieInfo = repository.storage.fetchCookieInfo(storageKey)
        // Throws if the repository returns null labels, while missing declarations become an empty
        // list.
        return CookieInfoMapper(
            cookieInfo,
            repository.cookieInformationLabels()!!,
            declarations
        ).map()
    }
}
