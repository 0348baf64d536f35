// Stand-in for the Usercentrics consent SDK's settings (the consent service is not rebuilt).
package com.usercentrics.sdk.v2.settings.data

class UsercentricsSettings(val settingsId: String, val version: String)
