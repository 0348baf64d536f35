/*
 * Builds a Tracker from what a TrackerBuilder produces with the logger and the Android Context
 * passed to this factory's constructor.
 */
package app.injection

import android.content.Context
import app.consent.TrackerBuilder
import tracking.Tracker

internal class TrackerFactory(
    private val container: ServiceContainer,
    private val context: Context
) : () -> Tracker {
    override fun invoke(): Tracker {
        val trackerBuilder = TrackerBuilder(container.logger, context)
        return Tracker(trackerBuilder.build(), container.logger)
    }
}
