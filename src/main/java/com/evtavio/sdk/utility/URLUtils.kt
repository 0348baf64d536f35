package com.evtavio.sdk.utility

import android.content.Context
import android.content.Intent
import android.net.Uri

object URLUtils {
    /** Opens the URL in the browser or the app that handles it. */
    fun openURL(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
