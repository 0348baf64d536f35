package app.settings

/** No-op `(Boolean) -> Unit` default callback. */
object BooleanNoOpCallback : (Boolean) -> Unit {
    /**
     * Ignores the flag, so callers can invoke it without a null check.
     */
    override fun invoke(p1: Boolean) {
    }
}
