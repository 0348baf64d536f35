/*
 * Receives a mediation result payload and posts an EmitMediationEventAction for it to the main
 * dispatcher, which the controller's dispatcherProvider supplies.
 */
package app.consent3

import com.usercentrics.sdk.mediation.data.MediationResultPayload

class DispatchMainAction(private val controller: SdkSession) : (MediationResultPayload) -> Unit {
    override fun invoke(payload: MediationResultPayload) {
        val dispatcher = this.controller.dispatcherProvider.getDispatcher()
        dispatcher.dispatchMain(EmitMediationEventAction(payload))
    }
}
