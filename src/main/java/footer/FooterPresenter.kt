/*
 * Sets up a footer view from a FooterConfig when the presenter is constructed and passes the
 * user's taps on to the optional URL and navigation presenters. The init block sets the view's
 * visibility, minimum height, navigation flag, text and background colour. It then starts one
 * coroutine per icon that loads the image on the IO dispatcher and hands it to the view on the
 * main thread. Turning navigation on through the enable methods also makes the footer visible.
 */
package footer

import com.draratix.android.sdk.footer.FooterContract
import com.draratix.android.sdk.footer.FooterFragment
import com.draratix.android.sdk.utility.DraraTixLog
import app.core.ColorParser
import app.core.ImageRepository
import app.core.Success
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FooterPresenter(
    private val urlPresenter: FooterContract.URLPresenter?,
    private val navigationPresenter: FooterContract.NavigationPresenter?,
    config: FooterConfig,
    private val view: FooterFragment,
    enableNavigation: Boolean,
    private val imageLoader: ImageRepository
) : FooterContract.Presenter, CoroutineScope {

    private val job = Job()

    init {
        view.setPresenter(this)

        // The footer is shown when the text is not hidden and not blank, or when icon1 exists. For
        // example, text "  " with no icon1 hides it, and icon2 alone never makes it visible here.
        val footerTextIsNotEmpty = !config.isTextHidden && !config.text?.trim().isNullOrEmpty()
        view.setVisible(footerTextIsNotEmpty || (config.icon1 != null))
        view.setMinimumHeight(config.minimumHeight)
        view.enableNavigation(enableNavigation)
        // The text is set whenever it is non-blank, even if isTextHidden is true; in that case
        // only the visibility above keeps it from showing.
        if (config.text?.trim()?.isNotEmpty() == true) {
            view.setText(config.text)
        }
        if (config.backgroundColor != null) {
            view.setBackgroundColor(ColorParser.parse(config.backgroundColor))
        }
        // Icons with a width or height of zero or less are never loaded, and the configured height
        // becomes the image's maximum height in the view.
        if (config.icon1 != null && config.icon1.width > 0 && config.icon1.height > 0) {
            launch {
                val imageResponse =
                    withContext(Dispatchers.IO) { imageLoader.loadImage(config.icon1.url) }
                // Skip once the view's context is no longer valid
                if (view.isContextInvalid()) {
                    return@launch
                }
                when (imageResponse) {
                    is Success -> view.setIcon1(
                        image = imageResponse.value,
                        description = config.icon1.description,
                        maxImageHeight = config.icon1.height
                    )
                    else -> {
                        DraraTixLog.e("Unable to load footer icon1.")
                    }
                }

            }
        }

        if (config.icon2 != null && config.icon2.width > 0 && config.icon2.height > 0) {
            launch {
                val imageResponse =
                    withContext(Dispatchers.IO) { imageLoader.loadImage(config.icon2.url) }
                // Skip once the view's context is no longer valid
                if (view.isContextInvalid()) {
                    return@launch
                }
                when (imageResponse) {
                    is Success -> {
                        view.setIcon2(
                            image = imageResponse.value,
                            description = config.icon2.description,
                            maxImageHeight = config.icon2.height
                        )
                    }
                    else -> {
                        DraraTixLog.e("Unable to load footer icon2.")
                    }
                }
            }
        }
    }

    /**
     * Every icon coroutine is a child of job and resumes on Main, so the view setters run on the
     * main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun didTapBack() {
        // When no navigation presenter is given, the back, forward and icon taps do nothing; the
        // icon index is passed on unchanged.
        navigationPresenter?.didTapBack()
    }

    override fun didTapForward() {
        navigationPresenter?.didTapForward()
    }

    override fun didTapIcon(index: Int) {
        navigationPresenter?.didTapIcon(index)
    }

    override fun didTapURL(url: String) {
        // When urlPresenter is null, URL taps are dropped.
        urlPresenter?.didTapURL(url)
    }

    override fun setVisible(enabled: Boolean) {
        view.setVisible(enabled)
    }

    override fun enableBackwardNavigation(enabled: Boolean) {
        // Make sure the footer becomes visible when navigation is enabled
        if (enabled) {
            view.setVisible(true)
        }
        view.enableBackNavigation(enabled)
    }

    override fun enableForwardNavigation(enabled: Boolean) {
        // Make sure the footer becomes visible when navigation is enabled
        if (enabled) {
            view.setVisible(true)
        }
        view.enableForwardNavigation(enabled)
    }
}
