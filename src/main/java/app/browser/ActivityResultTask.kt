/*
 * Forwards an activity result, with its request code, result code and optional intent, to the
 * activity's result handler when invoked as a suspending call.
 */
package app.browser

import android.content.Intent
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity

internal class ActivityResultTask(private val activity: DraraTixBrowserActivity, private val requestCode: Int, private val resultCode: Int, private val data: Intent?) {

    suspend operator fun invoke() = activity.o.let { presenter -> activity.m.handleActivityResult(activity, requestCode, resultCode, data, presenter) }
}
