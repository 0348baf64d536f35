/*
 * Answers a pending WebView file-chooser request with a captured image path, then clears the
 * callback.
 */
package app.webview

import android.net.Uri
import com.draratix.android.sdk.utility.DraraTixLog

internal class ImageChooserResultAction(
    private val controller: WebViewController,
    private val imagePath: String
) {
    operator fun invoke() {
        // A blank or whitespace-only path sends null, which the WebView treats as a cancelled
        // choice.
        if (imagePath.isBlank()) {
            DraraTixLog.d("Image capture returned with empty path.")
            controller.filePathCallback?.onReceiveValue(null)
        } else {
            controller.filePathCallback?.onReceiveValue(arrayOf<Uri>(Uri.parse(imagePath)))
        }
        // Clearing the callback keeps a later result from answering the same request twice.
        controller.filePathCallback = null
    }
}
