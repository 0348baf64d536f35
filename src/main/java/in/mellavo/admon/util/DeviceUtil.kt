package `in`.mellavo.admon.util

/**
 * The shared code's name for the device getters; on Android they are AndroidDeviceUtil's.
 */
typealias DeviceUtil = AndroidDeviceUtil
