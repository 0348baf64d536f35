/*
 * Listeners told which ad unit ids had cached ads downloaded.
 */
package com.evtavio.sdk.managers

internal interface CacheManagerProtocol {
    var onCachedAdDownloaded: MutableList<(adUnitIds: List<String>) -> Unit>
}
