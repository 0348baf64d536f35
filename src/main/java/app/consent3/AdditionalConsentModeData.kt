package app.consent3

import com.usercentrics.sdk.AdTechProvider

/**
 * Additional Consent Mode data: the AC string and its ad technology providers.
 */
data class AdditionalConsentModeData(
    val acString: String,
    val adTechProviders: List<AdTechProvider>
)
