/*
 * Turns BridgeEvents calls into named events published through a ViewModelBinding, each with a
 * payload map or null. Queries read view-model values by name through callViewModel and cast the
 * result, and the casts differ: some are strict and throw on a missing value, while
 * isPayoutComplete falls back to false. The id returned by getViewModelId serves as the current
 * state string.
 */
package ad.bridge

import app.core.PermissionResult
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import presentation.ViewModelBinding

class JsEventSender(private val bridge: ViewModelBinding) : BridgeEvents {
    override fun isClosable(): Boolean {
        // A strict cast, so a null or non-Boolean value throws instead of returning false.
        return bridge.callViewModel("closable") as Boolean
    }

    override fun sendContainerSize(width: Int, height: Int) {
        bridge.publishEvent("containerSizeChange", mapOf("width" to width, "height" to height))
    }

    override fun notifyDidTapClose() {
        bridge.publishEvent("didTapClose", null)
    }

    override fun notifyDidTapFinish() {
        bridge.publishEvent("didTapFinish", null)
    }

    override fun notifyDidTapNext() {
        bridge.publishEvent("didTapNext", null)
    }

    override fun notifyBackButtonPressed() {
        bridge.publishEvent("onBackButtonPressed", null)
    }

    override fun notifyNativeClosePressed() {
        bridge.publishEvent("nativeClosePressed", null)
    }

    override fun notifyInternetLossDetected() {
        bridge.publishEvent("internetLossDetected", null)
    }

    override fun imageCaptured(url: String?) {
        // A null URL is sent as an empty string, so the payload always has a "url" key.
        bridge.publishEvent("imageCaptured", mapOf("url" to (url ?: "")))
    }

    override fun clearBrowserRequest() {
        bridge.publishEvent("clearBrowserRequest", null)
    }

    override fun destroy() {
        bridge.destroy()
    }

    override fun getCurrentState(): String {
        return bridge.getViewModelId()
    }

    override fun getThankYouUrl(): String? {
        // A null value passes through as null, but a value of any other type throws.
        return bridge.callViewModel("thankYouUrl") as String?
    }

    override fun isPayoutComplete(): Boolean {
        // The safe cast plus the comparison with true turn null or a non-Boolean value into false.
        return (bridge.callViewModel("payoutComplete") as? Boolean) == true
    }

    override fun isAdCompleted(): Boolean {
        // Strict like isClosable: a missing value throws.
        return bridge.callViewModel("adCompleted") as Boolean
    }

    override fun notifyCancelDialogExitPressed() {
        bridge.publishEvent("cancelDialogExitPressed", null)
    }

    override fun notifyClose() {
        bridge.publishEvent("onClose", null)
    }

    override fun notifyErrorDialogOkPressed() {
        bridge.publishEvent("onErrorDialogOKPressed", null)
    }

    override fun notifyRestoreState() {
        bridge.publishEvent("restoreState", null)
    }

    override fun notifyWebTrafficPageMinTimeComplete() {
        bridge.publishEvent("webTrafficPageMinTimeComplete", null)
    }

    override fun sendContainerVisibleChange(visible: Boolean) {
        bridge.publishEvent("containerVisibleChange", mapOf("visible" to visible))
    }

    override fun sendPermissionResponse(permissions: ArrayList<PermissionResult>, id: Int) {
        // Each result becomes one JSONObject with "permission" and "granted". For example, two
        // results give a Kotlin list of two objects, published together with the numeric id under
        // "permissionId".
        val arr = permissions.map { p ->
            JSONObject()
                .put("permission", p.permission)
                .put("granted", p.granted)
        }
        bridge.publishEvent("permissionResponse", mapOf("permissions" to arr, "permissionId" to id))
    }

    override fun sendMessage(message: Any) {
        // The message must be a CoroutineScope, or the cast throws. It is not published as an
        // event but handed to the binding as its presenter.
        bridge.setPresenter2(message as CoroutineScope)
    }

    override fun sendNavBarButtonTapped(index: Int) {
        bridge.publishEvent("onNavBarButtonTapped", mapOf("index" to index))
    }

    override fun sendWindowOpenAttempt(url: String) {
        bridge.publishEvent("windowOpenAttempt", mapOf("url" to url))
    }
}
