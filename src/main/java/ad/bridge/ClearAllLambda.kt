package ad.bridge

/**
 * Unlike the dialog bridges, there is no dispatcher switch here; a null sessionRef skips.
 */
suspend fun AdBridgeController.ClearAllLambda() {
    sessionRef.get()?.clearAll()
}
