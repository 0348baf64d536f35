package ad.bridge

/**
 * A null controllerRef makes this a no-op; resume runs on the caller's dispatcher.
 */
suspend fun AdBridgeController.ResumeWithIndexLambda(index: Int) {
    controllerRef.get()?.resume(index)
}
