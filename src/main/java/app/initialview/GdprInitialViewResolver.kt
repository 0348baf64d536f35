/*
 * Decides whether the GDPR first layer is shown at startup, using the stored last-interaction
 * timestamp. Order matters: manual resurface, then the EU-only filter, then missing consent, then
 * the months-based reshow, then a version change. The EU-only filter therefore suppresses even a
 * version-change reshow for users outside the EU.
 */
package app.initialview

import app.consent.date.CmpDate
import app.consent.initialview.InitialView
import app.consent.model.GdprOptions
import app.consent.storage.ConsentStorage
import app.logging.Logger

internal class GdprInitialViewResolver(
    private val logger: Logger,
    private val storage: ConsentStorage
) : GdprViewDecider {

    override fun shouldAcceptAllImplicitlyOnInit(gdprOptions: GdprOptions?, isInEu: Boolean): Boolean {
        // The elvis operator binds tighter than &&, so this reads as (flag ?: false) && !isInEu:
        // it is true only for an EU-only setup and a user outside the EU, and false when options
        // are null.
        return gdprOptions?.displayCmpOnlyToEUUsers ?: false && !isInEu
    }

    override fun getInitialView(options: GdprInitialViewOptions): InitialView {
        val displayCmpOnlyToEUUsers = options.gdprOptions?.displayCmpOnlyToEUUsers ?: false
        // Zero, which is also the value when options are missing, disables the reshow check below.
        val reshowCmpInMonths = options.gdprOptions?.reshowCmpInMonths ?: 0
        val noGdprConsentActionPerformed = noGDPRConsentActionPerformed()

        if (options.sharedInitialViewOptions.manualResurface) {
            logger.debug("SHOW_CMP cause: The 'Manual Resurface option' on Admin Interface was triggered")
            return InitialView.FIRST_LAYER
        }

        if (displayCmpOnlyToEUUsers && !options.isInEU) {
            return InitialView.NONE
        }

        if (noGdprConsentActionPerformed) {
            logger.debug("SHOW_CMP cause: [GDPR] This user has not yet provided consent")
            return InitialView.FIRST_LAYER
        }

        val lastInteractionTimestamp = storage.lastInteractionTimestamp()
        if (reshowCmpInMonths != 0 && lastInteractionTimestamp != null) {
            val reshowDate = CmpDate(lastInteractionTimestamp).addMonths(reshowCmpInMonths)
            // The check is strict: with a 6-month setting, the first layer is shown only once the
            // current time is after the last interaction plus 6 months.
            if (CmpDate().compareTo(reshowDate) > 0) {
                logger.debug("SHOW_CMP cause: [GDPR] The 'Reshow GDPR CMP' option is enabled and the configured time has passed")
                return InitialView.FIRST_LAYER
            }
        }

        if (options.sharedInitialViewOptions.versionChangeRequiresReshow) {
            logger.debug("SHOW_CMP cause: Settings version has changed")
            return InitialView.FIRST_LAYER
        }

        return InitialView.NONE
    }

    /**
     * No stored interaction timestamp at all counts as no consent action.
     */
    override fun noGDPRConsentActionPerformed(): Boolean {
        return storage.lastInteractionTimestamp() == null
    }
}
