package ad.bridge

/**
 * Called on the current dispatcher, not Main; a null controllerRef skips it.
 */
suspend fun AdBridgeController.StopLambda() {
    controllerRef.get()?.stop()
}
