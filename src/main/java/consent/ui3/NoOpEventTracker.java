/*
 * Tracks nothing: each call returns immediately without side effects.
 */
package consent.ui3;

import app.consent3.LegalLinkType;

import tracking.EventTracker;

import org.jetbrains.annotations.NotNull;

public final class NoOpEventTracker implements EventTracker {

	@Override
	public void track(@NotNull LegalLinkType linkType) {
		// Intentionally empty.
	}
}
