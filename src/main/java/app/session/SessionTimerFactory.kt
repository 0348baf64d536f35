/*
 * Creates session timers with a fixed three-minute default duration, passing the caller's onTick
 * callback to a new SessionTimerImpl on each call.
 */
package app.session

/**
 * A factory which provides [SessionTimer].
 */
internal class SessionTimerFactory {
    companion object {
        private const val SESSION_DURATION_DEFAULT_MILLIS = 3 * 60 * 1000L // 3 minutes
    }

    fun provide(onTick: () -> Unit): SessionTimer {
        return SessionTimerImpl(
            durationDefaultMillis = SESSION_DURATION_DEFAULT_MILLIS,
            onTickCallback = onTick
        )
    }
}
