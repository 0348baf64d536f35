/*
 * Assembles the Device payload for a request on each createDevice call. A new information
 * collector supplies the network, carrier, model and orientation. DeviceIdUtility derives the id,
 * and helpers read the locales, the tablet flag and the ringer mode. Location is gathered only
 * when COPPA does not apply and the settings allow it. createDevice suspends because location
 * gathering waits briefly before reading the stored coordinates.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.media.AudioManager
import android.os.Build
import com.evtavio.sdk.R
import com.evtavio.sdk.data.requests.Audio
import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.DeviceType
import com.evtavio.sdk.data.requests.Languages
import com.evtavio.sdk.data.requests.Location
import com.evtavio.sdk.data.requests.Network
import com.evtavio.sdk.data.requests.Platform
import com.evtavio.sdk.data.requests.PlatformName
import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IDeviceUtility
import com.evtavio.sdk.managers.EvtavioLocationManager
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.DeviceManager
import kotlinx.coroutines.delay
import java.util.Objects

class DeviceUtility(
    private var evtavioSettings: EvtavioSettings,
    private var amDebug: IAMDebug,
    private var locationManager: EvtavioLocationManager
) : IDeviceUtility {

    override suspend fun createDevice(
        context: Context,
        advertisingId: ThirdPartyDeviceID?,
        deviceId: String?,
        currentVolume: Float,
        coppaApplies: Boolean?
    ): Device {
        // Only an explicit true skips location. Both null and false go on to createLocation.
        val location = if (coppaApplies == true) null else createLocation(context)
        val deviceInfoCollector = AndroidDeviceInformationCollector(
            context,
            AMDebug(),
            NetworkUtility()
        )
        val networkType = deviceInfoCollector.getNetworkType()
        val carrierName = deviceInfoCollector.getCarrierName()
        val deviceModel = deviceInfoCollector.getDeviceModel()
        val deviceOrientation = deviceInfoCollector.getDeviceOrientation()
        val network = Network(networkType, carrierName)
        val deviceIdUtility = DeviceIdUtility(amDebug)
        val audio = Audio(
            isDeviceSilent(context),
            currentVolume,
            DeviceManager.isHeadphonesConnected
        )
        return Device(
            id = deviceIdUtility.getDeviceId(
                deviceId = deviceId,
                evtavioSettings = evtavioSettings,
                advertisingId = advertisingId
            ),
            thirdPartyDeviceId = advertisingId,
            platform = Platform(
                name = PlatformName.ANDROID,
                version = Objects.requireNonNull(Build.VERSION.RELEASE)
            ),
            type = getDeviceType(context),
            model = deviceModel,
            orientation = deviceOrientation,
            languages = getDeviceLanguages(context),
            location = location,
            audio = audio,
            network = network
        )
    }

    private suspend fun createLocation(context: Context): Location? {
        // Returns before calling the location manager at all when geolocation sending is off.
        if (evtavioSettings.sendGeoLocation.not()) return null

        try {
            // A failure here is only logged. The location below is read from
            // evtavioSettings.geoLocation, not from this call, so a value stored earlier may
            // still be sent.
            locationManager.getGeoLocations(context)
        } catch (e: Exception) {
            amDebug.log("An error occurred while fetching geo points.")
        }
        // Suspends 80 ms before reading evtavioSettings.geoLocation.
        delay(80L)
        val geoLocation = evtavioSettings.geoLocation
        // Only latitude and longitude are copied into the request Location.
        return geoLocation?.let { Location(it.latitude, it.longitude) }
    }

    private fun getDeviceLanguages(context: Context): Languages {
        val localeList = context.resources.configuration.locales
        // The first locale becomes the primary language and the rest keep their order. For
        // example, en-US, de-DE, fr gives primary "en-US" and additional ["de-DE", "fr"].
        val locale = localeList[0]!!.toLanguageTag()
        val additionalLanguages = mutableListOf<String>()
        for (i in 1 until localeList.size()) {
            val additionalLocale = localeList[i]
            additionalLanguages.add(additionalLocale!!.toLanguageTag())
        }
        return Languages(locale, additionalLanguages)
    }

    private fun getDeviceType(context: Context): DeviceType {
        val mDebug = AMDebug()
        try {
            // Reads the is_tablet boolean resource, so the result depends on the resource
            // qualifiers matched for the current configuration.
            val isTablet = context.resources.getBoolean(R.bool.is_tablet)
            return if (isTablet) DeviceType.TABLET else DeviceType.MOBILE
        } catch (e: Exception) {
            mDebug.log("Failed to fetch device type: ${e.message}")
            return DeviceType.MOBILE
        }
    }

    private fun isDeviceSilent(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return try {
            // Only RINGER_MODE_SILENT counts as silent. Vibrate mode reports false.
            audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT
        } catch (e: Exception) {
            amDebug.log("An error occurred while checking if the device is silent: ${e.localizedMessage}")
            false
        }
    }

}
