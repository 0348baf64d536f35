package `in`.mellavo.admon.feature

// Body of the coroutine launched from FeatureController.initialize
internal suspend fun FeatureController.initializeBrightSdk(dataBaseHelper: DataBaseHelper) {
    // Throws if primitiveSettings was never set because no activity existed.
    brightSdkController.initialize(dataBaseHelper.primitiveSettings)
}
