/*
 * Forwards each bridge command to a session that is held only weakly, so the controller never
 * keeps that session alive. Every command starts its own coroutine in the context of the supplied
 * scope and returns at once, so callers get no result and no error back. If the session has
 * already been collected, the command is silently dropped. Four commands (permission request,
 * opening outside the app, share sheet and browser-closed) do not call the session directly: they
 * cast it to BaseViewController and run a lambda object on the main dispatcher.
 */
package ad.bridge

import app.draratix.presenter.BaseViewController
import app.draratix.presenter.BrowserClosedNotifier
import app.draratix.presenter.OpenExternalLambda
import app.draratix.presenter.PermissionRequestLambda
import app.draratix.presenter.ShareSheetLambda
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdBridgeController(
    session: Session2,
    private val scope: CoroutineScope
) : BridgeCommands, CoroutineScope {

    /**
     * Each command reads the reference inside its coroutine, not when the command is called, so a
     * session collected between the call and the launch still makes the command a no-op.
     */
    internal val sessionRef = WeakReference(session)

    override fun captureImage() {
        // For example, if the session has been collected, get() yields null and the safe call
        // skips captureImage without throwing.
        launch { sessionRef.get()?.captureImage() }
    }

    override fun setForwardButtonEnabled(flag: Boolean) {
        launch { sessionRef.get()?.setForwardButtonEnabled(flag) }
    }

    override fun startCountDownTimer(index: Int) {
        launch { sessionRef.get()?.startCountDownTimer(index) }
    }

    override fun skipThankYouPage(flag: Boolean) {
        launch { sessionRef.get()?.skipThankYouPage(flag) }
    }

    override fun setOrientationProperties(flag: Boolean, key: String) {
        launch { sessionRef.get()?.setOrientationProperties(flag, key) }
    }

    override fun showErrorDialog(text: String) {
        launch { sessionRef.get()?.showErrorDialog(text) }
    }

    override fun endOMSession() {
        launch { sessionRef.get()?.endOMSession() }
    }

    override fun showFinishButton() {
        launch { sessionRef.get()?.showFinishButton() }
    }

    override fun dismissOfferCancellationDialog() {
        launch { sessionRef.get()?.dismissOfferCancellationDialog() }
    }

    override fun permissionRequest(permission: String, permissionId: Int) {
        launch {
            // Returning early here keeps the cast below from ever seeing a null session.
            val session = sessionRef.get() ?: return@launch
            // The session must be a BaseViewController, or the cast throws inside the coroutine.
            // PermissionRequestLambda is passed as the block of withContext, so it runs on the
            // main dispatcher with the permission id, the session and the permission name.
            withContext(
                Dispatchers.Main,
                PermissionRequestLambda(permissionId, session as BaseViewController, permission, null)
            )
        }
    }

    override fun setBackButtonEnabled(flag: Boolean) {
        launch { sessionRef.get()?.setBackButtonEnabled(flag) }
    }

    override fun showCancelDialog(title: String, message: String, text: String) {
        launch { sessionRef.get()?.showCancelDialog(title, message, text) }
    }

    override fun pauseCountDownTimer() {
        launch { sessionRef.get()?.pauseCountDownTimer() }
    }

    override fun closeAdExperience() {
        launch { sessionRef.get()?.closeAdExperience() }
    }

    override fun openOutsideApplication(url: String) {
        launch {
            val session = sessionRef.get() ?: return@launch
            // Same pattern as permissionRequest: OpenExternalLambda runs on the main dispatcher
            // with the session and the URL.
            withContext(Dispatchers.Main, OpenExternalLambda(session as BaseViewController, url, null))
        }
    }

    override fun startOMSession(key: String) {
        launch { sessionRef.get()?.startOMSession(key) }
    }

    override fun showDialog(text: String) {
        launch { sessionRef.get()?.showDialog(text) }
    }

    override fun reportPowerState() {
        launch { sessionRef.get()?.reportPowerState() }
    }

    /**
     * The bridge name differs from the session method: showDraraTixBrowser calls
     * session.showBrowser.
     */
    override fun showDraraTixBrowser(text: String) {
        launch { sessionRef.get()?.showBrowser(text) }
    }

    override fun loadWebTrafficPage(url: String, headerIndex: Int, headerText: String?) {
        launch { sessionRef.get()?.loadWebTrafficPage(url, headerIndex, headerText) }
    }

    override fun setClosable(flag: Boolean) {
        launch { sessionRef.get()?.setClosable(flag) }
    }

    override fun showWebTrafficHeader(index: Int) {
        launch { sessionRef.get()?.showWebTrafficHeader(index) }
    }

    override fun openShareSheet(message: String) {
        launch {
            val session = sessionRef.get() ?: return@launch
            // ShareSheetLambda gets the session and the message text and runs on the main
            // dispatcher.
            withContext(Dispatchers.Main, ShareSheetLambda(session as BaseViewController, message, null))
        }
    }

    override fun useCustomClose(flag: Boolean) {
        launch { sessionRef.get()?.useCustomClose(flag) }
    }

    override fun draraTixBrowserClosed() {
        launch {
            val session = sessionRef.get() ?: return@launch
            // BrowserClosedNotifier takes only the session, because the browser-closed command
            // carries no data.
            withContext(Dispatchers.Main, BrowserClosedNotifier(session as BaseViewController, null))
        }
    }

    override fun loadThankYouPage(url: String) {
        launch { sessionRef.get()?.loadThankYouPage(url) }
    }

    override fun showNextButton() {
        launch { sessionRef.get()?.showNextButton() }
    }

    override fun showPlatformBrowser(text: String) {
        launch { sessionRef.get()?.showPlatformBrowser(text) }
    }

    override fun createCalendarEvent(text: String) {
        launch { sessionRef.get()?.createCalendarEvent(text) }
    }

    override fun showToast(index: Int) {
        launch { sessionRef.get()?.showToast(index) }
    }

    override fun storePicture(text: String) {
        launch { sessionRef.get()?.storePicture(text) }
    }

    override fun resumeCountDownTimer() {
        launch { sessionRef.get()?.resumeCountDownTimer() }
    }

    /**
     * Because the context comes from the injected scope, every launch above uses that scope's job
     * and dispatcher, and cancelling the scope cancels commands that have not run yet.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

}
