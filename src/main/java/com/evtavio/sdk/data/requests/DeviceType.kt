/*
 * Two device kinds, MOBILE and TABLET, with no serialized-name overrides.
 */
package com.evtavio.sdk.data.requests

enum class DeviceType {
    MOBILE,
    TABLET
}
