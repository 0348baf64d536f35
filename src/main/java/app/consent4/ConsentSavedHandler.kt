/*
 * Success callback that saves consent state tagged as a TCF string change, then releases the
 * manager's semaphore.
 */
package app.consent4

import app.consent.model.ConsentAction

class ConsentSavedHandler(private val manager: TcfConsentManager) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        manager.consentStorage.saveConsentsState(
            ConsentAction.TCF_STRING_CHANGE,
        )

        manager.semaphore.release()
    }
}
