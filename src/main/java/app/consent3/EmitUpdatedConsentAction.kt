/*
 * A no-argument action that emits its stored consent payload through
 * ConsentEvents.updatedConsentEvent when invoked.
 */
package app.consent3

import com.usercentrics.sdk.UpdatedConsentPayload

internal class EmitUpdatedConsentAction(private val payload: UpdatedConsentPayload) : () -> Unit {
    override fun invoke() {
        ConsentEvents.updatedConsentEvent.emit(payload)
    }
}
