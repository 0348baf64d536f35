package com.evtavio.sdk.data.requests

/** Kind of third-party device id: the advertising id, or the MD5 of the Android id. */
enum class ThirdPartyDeviceIDType {
    GAID,
    ANDROID_ID_MD5
}
