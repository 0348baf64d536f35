package com.evtavio.sdk.utility

import com.evtavio.sdk.interfaces.utility.IAMDebug
import java.net.URI
import java.security.MessageDigest

object ApplicationUtility {
    /**
     * Splits a URL into its base ("https://host/") and the rest (path and query, no leading slash),
     * the form that Retrofit takes as base URL and relative path.
     */
    fun splitURL(url: String): Pair<String, String> {
        val uri = URI(url)
        val port = if (uri.port != -1) ":${uri.port}" else ""
        val base = "${uri.scheme}://${uri.host}$port/"
        return Pair(base, url.substring(minOf(base.length, url.length)))
    }

    /** Hex digest of input under the given algorithm (e.g. "md5", "SHA-1"). */
    fun hashString(algorithm: String, input: String, amDebug: IAMDebug): String {
        val bytes = MessageDigest.getInstance(algorithm).digest(input.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
