/*
 * Reports whether the active network can actually reach the internet, using ConnectivityManager
 * capabilities.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

class InternetCheckServiceImpl(
    private val context: Context
) : InternetCheckService {

    override fun isConnected(): Boolean {
        // A missing service, no active network or no capabilities each give false.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // VALIDATED is also required, so a network behind a captive portal, which reports INTERNET
        // without validation, counts as offline.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
               capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
