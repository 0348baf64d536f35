/*
 * Decides whether the TCF first layer is shown at startup from precomputed resurface flags and the
 * stored last-interaction timestamp. Checks run in a fixed order, and the first one that matches
 * returns. A version change coming from the stored and settings policy values 2 and 4 is
 * suppressed when no resurface option is set.
 */
package app.initialview

import app.consent.date.CmpDate
import app.consent.initialview.InitialView
import app.consent.storage.ConsentStorage
import app.logging.Logger

internal class TcfInitialViewResolver(
    private val logger: Logger,
    private val storage: ConsentStorage,
) : TcfViewDecider {

    override fun shouldAcceptAllImplicitlyOnInit(tcfOptedOut: Boolean): Boolean {
        // Implicit accept-all applies only when the user has not opted out of TCF.
        return !tcfOptedOut
    }

    override fun getInitialView(options: TcfInitialViewOptions): InitialView {
        val resurfacePolicyIsUpdatedToTcf2 = options.storedTcStringPolicyVersion == 2
        val systemVersionIsNowTcf2 = options.settingsTCFPolicyVersion == 4
        val changeFromTcf1ToTcf2ResurfaceCheck = resurfacePolicyIsUpdatedToTcf2 && systemVersionIsNowTcf2
        val noResurfaceOptionsAreEnabled = !options.resurfacePurposeChanged && !options.resurfaceVendorAdded

        if (options.sharedInitialViewOptions.manualResurface) {
            logger.debug("SHOW_CMP cause: The 'Manual Resurface option' on Admin Interface was triggered")
            return InitialView.FIRST_LAYER
        }

        // This must stay before the generic version-change check: it returns NONE for a version
        // change with these policy values when neither the purpose-change nor the vendor-added
        // resurface option is set.
        if (changeFromTcf1ToTcf2ResurfaceCheck && options.sharedInitialViewOptions.versionChangeRequiresReshow && noResurfaceOptionsAreEnabled) {
            return InitialView.NONE
        }

        if (options.sharedInitialViewOptions.versionChangeRequiresReshow) {
            logger.debug("SHOW_CMP cause: Settings version has changed")
            return InitialView.FIRST_LAYER
        }

        // Version change outranks missing consent, so a new user with a version change logs the
        // version cause.
        if (options.noGDPRConsentActionPerformed) {
            logger.debug("SHOW_CMP cause: [TCF] This user has not yet provided consent (not even on GDPR services)")
            return InitialView.FIRST_LAYER
        }

        if (options.resurfacePurposeChanged) {
            logger.debug("SHOW_CMP cause: [TCF] The 'Resurface UI' option is enabled and selected vendors include undisclosed or changes in their declared Legal Basis")
            return InitialView.FIRST_LAYER
        }

        if (options.resurfaceVendorAdded) {
            logger.debug("SHOW_CMP cause: [TCF] The 'Resurface UI' option is enabled and a new vendor was added from the GVL")
            return InitialView.FIRST_LAYER
        }

        val resurfaceOptionPeriodHasEnded = options.resurfacePeriodEnded
        val lastInteractionTimestamp = storage.lastInteractionTimestamp()

        // Needs both the ended-period flag and a stored interaction. The 390-day threshold is
        // inclusive, so exactly 390 days reshows.
        if (resurfaceOptionPeriodHasEnded && lastInteractionTimestamp != null) {
            if (CmpDate().diffInDays(CmpDate(lastInteractionTimestamp)) >= 390) {
                logger.debug("SHOW_CMP cause: [TCF] The 'Resurface UI' option is enabled configured time has passed")
                return InitialView.FIRST_LAYER
            }
        }

        // An ATP change is checked only after every earlier cause, including the 390-day period,
        // has failed to match.
        if (options.resurfaceATPChanged) {
            logger.debug("SHOW_CMP cause: [TCF] The 'Resurface ATP list' option is enabled and Ad Technology Providers changed")
            return InitialView.FIRST_LAYER
        }

        return InitialView.NONE
    }
}
