package app.settings

import consent.ui3.UiConfigHolder
import app.consent.model.AriaLabels

/** Supplies the aria labels held by the UI config holder. */
object AriaLabelsProvider : () -> AriaLabels {
    /**
     * Queries the holder on every call instead of caching the labels.
     */
    override fun invoke(): AriaLabels = UiConfigHolder.getAriaLabels()
}
