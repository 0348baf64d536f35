/*
 * Shows a short toast; it must run on a Looper thread, normally the main thread.
 */
package app.core

import android.content.Context
import android.widget.Toast

internal class ToastShower(private val context: Context, private val message: String) {
    suspend fun show() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
