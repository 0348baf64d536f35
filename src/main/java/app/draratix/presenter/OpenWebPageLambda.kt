/*
 * Moves the web traffic presenter to a given page and resets its header for loading. It updates
 * the page counter in the configured color, replaces the web view, applies any user agent and
 * posts the URL. Then it hides the countdown and both buttons and shows a progress spinner,
 * colored only when a spinner color is configured. The footer is hidden when the traffic config
 * sets hideFooter.
 */
package app.draratix.presenter

import app.core.getColor
import app.webview.ScriptHelper
import com.draratix.android.sdk.utility.DraraTixLog

internal class OpenWebPageLambda(
    private val pageNumber: Int,
    private val presenter: WebTrafficActivityPresenter,
    private val userAgent: String?,
    private val url: String
) {
    suspend operator fun invoke() {
        DraraTixLog.d("Open Web Page: $pageNumber")

        presenter.webTrafficHeaderPresenter.fragment.setPageCountState(
            pageNumber,
            presenter.webTrafficHeaderPresenter.config.pageCountColor.getColor()
        )

        // This must run before the user agent and URL are applied, because both act on
        // presenter.webView as it stands after the replacement.
        presenter.replaceWebView()

        userAgent?.let {
            presenter.webView.setUserAgent(it)
        }

        ScriptHelper.postMessage(presenter.webView, url)

        // Focus is requested only when scope is non-null and its delegate reports it can go back.
        presenter.webView.scope?.run {
            if (delegate.canGoBack()) {
                presenter.webView.requestFocus()
            }
        }

        with(presenter.webTrafficHeaderPresenter.fragment) {
            hideCountDown()
            hideFinishButton()
            hideNextButton()

            when (val color = presenter.webTrafficHeaderPresenter.config.progressSpinnerColor) {
                null -> showProgressSpinner()
                else -> showProgressSpinner(color.getColor())
            }
        }

        if (presenter.dependencies.webTrafficConfig.hideFooter) {
            presenter.footerPresenter.view.setVisible(false)
        }
    }
}
