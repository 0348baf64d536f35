package ad.bridge

/**
 * The key passes through unchanged; nothing happens when controllerRef yields null.
 */
suspend fun AdBridgeController.RemoveByKeyLambda(key: String) {
    controllerRef.get()?.removeByKey(key)
}
