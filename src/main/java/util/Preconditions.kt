package util

/** Failure helpers of the Ignite client's parsers: each one throws. */
object Preconditions {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun report(message: String): Nothing = fail(message)

    @JvmStatic
    fun reportNullCast(message: String): Nothing = throw NullPointerException(message)
}
