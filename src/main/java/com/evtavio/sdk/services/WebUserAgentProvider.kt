/*
 * Returns the WebView default user agent and caches it for the whole process after the first call.
 */
package com.evtavio.sdk.services

import android.content.Context
import android.webkit.WebSettings
import com.evtavio.sdk.interfaces.utility.IAMDebug

internal class WebUserAgentProvider {
    companion object {
        private var cachedUserAgent: String? = null

        fun getWebUserAgent(context: Context, amDebug: IAMDebug): String {
            if (cachedUserAgent == null) {
                // On failure the empty string is cached, so later calls return it without trying
                // again.
                cachedUserAgent = try {
                    WebSettings.getDefaultUserAgent(context)
                } catch (e: Exception) {
                    amDebug.log("Failed to get default user agent: ${e.message}")
                    ""
                }
            }
            return cachedUserAgent!!
        }
    }
}
