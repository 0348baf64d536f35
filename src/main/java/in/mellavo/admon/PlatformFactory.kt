package `in`.mellavo.admon

// The platform adapters that the shared code asks for; on Android they are the Android* classes.

fun getUtilPlatform(): UtilPlatform = AndroidUtilPlatform()

fun getFeaturePlatform(): FeaturePlatform = AndroidFeaturePlatform()

fun getAudioPlatform(): AudioPlatform = AndroidAudioPlatform()
