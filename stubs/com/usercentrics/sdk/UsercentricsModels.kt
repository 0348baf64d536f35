// Stand-in for the Usercentrics consent SDK's public data classes (the consent service is not rebuilt).
package com.usercentrics.sdk

import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

class UsercentricsOptions(
    val settingsId: String = "",
    val ruleSetId: String = "",
    val consoleLoggerLevel: UsercentricsLoggerLevel = UsercentricsLoggerLevel.NONE,
    val defaultLegalBasis: Boolean = false,
)

class UsercentricsServiceConsent(
    val templateId: String,
    val status: Boolean,
    val dataProcessor: String,
    val version: String,
    val isEssential: Boolean,
)

enum class UsercentricsUserInteraction { ACCEPT_ALL, DENY_ALL, GRANULAR, NO_INTERACTION }

class UsercentricsConsentUserResponse(
    val userInteraction: UsercentricsUserInteraction,
    val consents: List<UsercentricsServiceConsent>,
    val controllerId: String,
)

class UsercentricsReadyStatus(
    val shouldCollectConsent: Boolean,
    val consents: List<UsercentricsServiceConsent>,
)

class UsercentricsLocation(val countryCode: String, val regionCode: String)

enum class UsercentricsVariant { DEFAULT, CCPA, TCF }

class UsercentricsCMPData(
    val settings: UsercentricsSettings,
    val userLocation: UsercentricsLocation,
    val activeVariant: UsercentricsVariant,
)

class GeneralStyleSettings(val showButtonIcons: Boolean? = null)

class BannerSettings(val generalSettings: GeneralStyleSettings? = null)
