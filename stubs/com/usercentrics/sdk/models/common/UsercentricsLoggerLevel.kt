// Stand-in for the Usercentrics consent SDK's logger level (the consent service is not rebuilt).
package com.usercentrics.sdk.models.common

enum class UsercentricsLoggerLevel { NONE, ERROR, WARNING, DEBUG }
