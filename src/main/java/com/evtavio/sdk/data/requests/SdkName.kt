/*
 * An SDK name with one value, ANDROID, and no name overrides.
 */
package com.evtavio.sdk.data.requests

enum class SdkName {
    ANDROID
}
