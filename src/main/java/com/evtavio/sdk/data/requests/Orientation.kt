/*
 * Screen orientation, as DeviceInformationCollector.getDeviceOrientation returns it.
 */
package com.evtavio.sdk.data.requests

enum class Orientation {
    PORTRAIT,
    LANDSCAPE
}
