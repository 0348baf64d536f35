package app.settings

/** No-op `(Int, Int) -> Unit` default callback. */
object IntPairNoOpCallback : (Int, Int) -> Unit {
    /**
     * Ignores both values, so callers can invoke it without a null check.
     */
    override fun invoke(p1: Int, p2: Int) {
    }
}
