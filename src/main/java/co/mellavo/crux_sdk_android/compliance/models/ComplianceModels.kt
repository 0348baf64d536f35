/*
 * Converts Usercentrics SDK consent objects into this package's plain model classes by copying the
 * five consent fields of each entry into a ComplianceConsents. ApplyConsentsResponse and
 * OnUserResponseResponse attach the TC string and settings map to the converted data.
 * OnUserResponseResponse delegates to ComplianceUserResponse, which accepts a null response.
 */
package co.mellavo.crux_sdk_android.compliance.models

import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.UsercentricsUserInteraction as c3
import com.usercentrics.sdk.UsercentricsConsentUserResponse as y0_2

/**
 * Shares its name with the data class but takes SDK consents. The final call resolves to the data
 * class constructor because it passes a List<ComplianceConsents>, so it does not recurse.
 */
fun ApplyConsentsResponse(tcString: String, ucSettings: Map<String, String?>, consents: List<UsercentricsServiceConsent>) : ApplyConsentsResponse {
    val complianceConsents = mutableListOf<ComplianceConsents>()
    for (usercentricsServiceConsent in consents) {
        complianceConsents.add(ComplianceConsents(
            dataProcessor = usercentricsServiceConsent.dataProcessor,
            isEssential = usercentricsServiceConsent.isEssential,
            status = usercentricsServiceConsent.status,
            templateId = usercentricsServiceConsent.templateId,
            version = usercentricsServiceConsent.version
        ))
    }
    return ApplyConsentsResponse(tcString, ucSettings, complianceConsents)
}

fun ComplianceUserResponse(ur: y0_2?) : ComplianceUserResponse {
    val consents = mutableListOf<ComplianceConsents>()
    // A null response or a null consents list leaves the list empty instead of failing.
    ur?.consents?.let {
        for (consent in it) {
            consents.add(ComplianceConsents(
                dataProcessor = consent.dataProcessor,
                isEssential = consent.isEssential,
                status = consent.status,
                templateId = consent.templateId,
                version = consent.version
            ))
        }
    }
    // Any other value, including a null response, becomes an empty string.
    val interactionType = when (ur?.userInteraction) {
        c3.ACCEPT_ALL -> "ACCEPT_ALL"
        c3.DENY_ALL -> "DENY_ALL"
        c3.NO_INTERACTION -> "NO_INTERACTION"
        c3.GRANULAR -> "GRANULAR"
        else -> ""
    }
    return ComplianceUserResponse(
        consents = consents,
        controllerId = ur?.controllerId ?: "",
        userInteraction = interactionType)
}

/**
 * Never passes a null response object, even when the given response is null.
 */
fun OnUserResponseResponse(tcString: String, ucSettings: Map<String, String?>, response: y0_2?) : OnUserResponseResponse {
    return OnUserResponseResponse(tcString, ucSettings, ComplianceUserResponse(response))
}
