/*
 * Resets the web traffic screen: it stops the current page, strips the header down to a close
 * button, swaps in a fresh web view, and posts the reason to it.
 */
package app.draratix.presenter

import app.core.ColorParser
import app.webview.ScriptHelper

class WebTrafficHeaderResetLambda(
    private val timer: WebTrafficActivityPresenter,
    private val reason: String
) {
    suspend operator fun invoke() {
        timer.getOfferView().getWebView().stopLoading()
        val headerPresenter = timer.webTrafficHeaderPresenter
        val headerFragment = headerPresenter.getFragment()
        headerFragment.hideCountDown()
        headerFragment.hideFinishButton()
        headerFragment.hideNextButton()
        headerFragment.setTitleText("")
        headerFragment.hidePageCount()
        headerFragment.hideProgressSpinner()
        headerFragment.showCloseButton(ColorParser.parse(headerPresenter.getConfig().getCloseButtonColor()))
        timer.replaceWebView()
        // This runs after replaceWebView, so the message goes to the offer view as it stands after
        // the swap.
        ScriptHelper.postMessage(timer.getOfferView(), reason)
    }
}
