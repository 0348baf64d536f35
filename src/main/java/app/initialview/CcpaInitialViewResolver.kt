/*
 * Decides at startup whether the CCPA first layer is shown. Checks run in a fixed order: shared
 * resurface flags, stored opt-out state, first visit, then the elapsed reshow period. The first
 * check that matches logs its cause and returns FIRST_LAYER; otherwise the result is NONE.
 */
package app.initialview

import consent.ccpa.CcpaConsentProvider
import app.consent.date.CmpDate
import app.consent.initialview.InitialView
import app.consent.storage.ConsentStorage
import app.logging.Logger

internal class CcpaInitialViewResolver(
    private val logger: Logger,
    private val storage: ConsentStorage,
    private val consentData: CcpaConsentProvider
) : CcpaViewDecider {

    /**
     * Returns true unconditionally, unlike the GDPR and TCF resolvers, which decide from their
     * arguments.
     */
    override fun shouldAcceptAllImplicitlyOnInit(): Boolean = true

    override fun getInitialView(options: CCPAInitialViewOptions): InitialView {
        val currentOptedOutState = consentData.getCCPAData().optedOut
        val ccpaTimestampMillis = storage.ccpaTimestampInMillis
        // A missing stored CCPA timestamp is what marks a first visit, and it also skips the
        // reshow check below.
        val firstTimeVisiting = ccpaTimestampMillis == null
        val showCmpOnFirstVisit = options.ccpaOptions?.showOnPageLoad ?: false


        if (options.sharedInitialViewOptions.manualResurface) {
            logger.debug("SHOW_CMP cause: The 'Manual Resurface option' on Admin Interface was triggered")
            return InitialView.FIRST_LAYER
        }

        if (options.sharedInitialViewOptions.versionChangeRequiresReshow) {
            logger.debug("SHOW_CMP cause: Settings version has changed")
            return InitialView.FIRST_LAYER
        }

        // Manual resurface and a version change override this check; only optedOut equal to false
        // stops here, and any other value goes on to the later checks.
        if (currentOptedOutState == false) {
            return InitialView.NONE
        }

        if (firstTimeVisiting && showCmpOnFirstVisit) {
            logger.debug(WriteJsFile.formatUSFrameworkMessage(
                "SHOW_CMP cause: [##us_framework##] The 'Show CMP on first time visit' option is enabled " +
                        "and it is the first initialization",
                options.framework
            ))
            return InitialView.FIRST_LAYER
        }

        val configuredTimeToBeShown = options.ccpaOptions?.reshowAfterDays
        // Reshows only when the day difference strictly exceeds reshowAfterDays: with 30
        // configured, a difference of 31 shows and 30 does not; a missing setting or timestamp
        // skips the check.
        if (configuredTimeToBeShown != null &&
            ccpaTimestampMillis != null &&
            CmpDate().day - CmpDate(ccpaTimestampMillis).day > configuredTimeToBeShown
        ) {
            logger.debug(WriteJsFile.formatUSFrameworkMessage(
                "SHOW_CMP cause: [##us_framework##] The 'Reshow ##us_framework## CMP' configured time has passed",
            options.framework))

            return InitialView.FIRST_LAYER
        }
        return InitialView.NONE
    }

    /**
     * Delegates to the consent provider; this resolver keeps no state of its own.
     */
    override fun setNotApplicable() {
        consentData.setNotApplicable()
    }
}
