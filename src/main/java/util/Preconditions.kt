package util

/** Failure helpers of the Ignite client's parsers: each one throws. */
object Preconditions {
    fun fail(message: String): Nothing = throw IllegalStateException(message)

    fun report(message: String): Nothing = fail(message)

    fun reportNullCast(message: String): Nothing = throw NullPointerException(message)
}
