package ad.bridge

/**
 * Unlike the dialog bridges, there is no dispatcher switch here; a null controllerRef skips.
 */
suspend fun AdBridgeController.ClearAllLambda() {
    controllerRef.get()?.clearAll()
}
