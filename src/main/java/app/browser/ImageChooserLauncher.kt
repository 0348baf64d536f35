/*
 * Starts a system chooser for picking any openable image and turns the matching activity result
 * into one imageCaptured call on the presenter, with the picked item's URI string or null.
 */
package app.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.core2.AdvertisingIdUnavailable
import com.draratix.android.sdk.utility.DraraTixLog

internal class ImageChooserLauncher : ActivityResultHandler {

    override fun launchImageChooser(activity: AppCompatActivity) {
        val getImageIntent = Intent(Intent.ACTION_GET_CONTENT)
        getImageIntent.addCategory(Intent.CATEGORY_OPENABLE)
        getImageIntent.type = "image/*"
        val imageIntent = Intent(Intent.ACTION_CHOOSER)
        imageIntent.putExtra(Intent.EXTRA_INTENT, getImageIntent)
        imageIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        // Request code 1 is what handleActivityResult matches, so results carrying any other code
        // are left untouched here.
        activity.startActivityForResult(imageIntent, REQUEST_IMAGE_CAPTURE)
    }

    override suspend fun handleActivityResult(
        context: Context, requestCode: Int, resultCode: Int, data: Intent?,
        presenter: AdvertisingIdUnavailable
    ) {
        if (requestCode != REQUEST_IMAGE_CAPTURE) return

        DraraTixLog.d("processActivityResult REQUEST_IMAGE_CAPTURE returned with result code $resultCode")

        when (resultCode) {
            Activity.RESULT_OK -> {
                try {
                    // dataString is null when no intent or no data came back, which reaches the
                    // presenter as null too.
                    val imageUri = data?.dataString
                    presenter.imageCaptured(imageUri)
                } catch (e: Exception) {
                    DraraTixLog.e("Problem processing activity result.", e)
                    // Also runs if imageCaptured itself threw, so the presenter can be called a
                    // second time, now with null.
                    presenter.imageCaptured(null)
                }
            }
            else -> presenter.imageCaptured(null)
        }
    }

    private companion object {

        const val REQUEST_IMAGE_CAPTURE = 1
    }
}
