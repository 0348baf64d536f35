/*
 * When run, emits the captured mediation payload on the mediationConsentEvent of the shared
 * ConsentEvents instance.
 */
package app.consent3

import com.usercentrics.sdk.mediation.data.MediationResultPayload

class EmitMediationEventAction(private val payload: MediationResultPayload) : () -> Unit {
    override fun invoke() {
        val instance = ConsentEvents.instance
        instance.mediationConsentEvent.emit(payload)
    }
}
