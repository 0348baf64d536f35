package ad.bridge

/**
 * The key passes through unchanged; nothing happens when sessionRef yields null.
 */
suspend fun AdBridgeController.RemoveByKeyLambda(key: String) {
    sessionRef.get()?.removeByKey(key)
}
