/*
 * Closes the consent manager, maps its PredefinedUIResponse to a user response through
 * ResponseMapper, and hands that response to the controller's cmpHandler to finish the CMP.
 */
package app.consent3

import com.usercentrics.sdk.ui.PredefinedUIResponse

class CloseCmpAction(private val controller: BannerController2) : () -> Unit {
    override fun invoke() {
        val response: PredefinedUIResponse = controller.sdk.consentManager.close()
        val userResponse = ResponseMapper.toUserResponse(response)
        controller.cmpHandler.finishCMP(userResponse)
    }
}
