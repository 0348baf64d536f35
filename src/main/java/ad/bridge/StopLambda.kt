package ad.bridge

/**
 * Called on the current dispatcher, not Main; a null sessionRef skips it.
 */
suspend fun AdBridgeController.StopLambda() {
    sessionRef.get()?.stop()
}
