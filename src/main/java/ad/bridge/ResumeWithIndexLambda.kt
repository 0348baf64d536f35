package ad.bridge

/**
 * A null sessionRef makes this a no-op; resume runs on the caller's dispatcher.
 */
suspend fun AdBridgeController.ResumeWithIndexLambda(index: Int) {
    sessionRef.get()?.resume(index)
}
