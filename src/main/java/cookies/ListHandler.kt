/*
 * Forwards a loaded cookie info list unchanged to the callback, delivering it through the
 * repository's main dispatch.
 */
package cookies

import app.consent.model.CookieInfo

internal class ListHandler(
    private val repository: CookieInfoRepository,
    private val callback: (List<CookieInfo>) -> Unit
) : (List<CookieInfo>) -> Unit {

    override fun invoke(cookieInfo: List<CookieInfo>) {
        repository.dispatcher.dispatchMain { callback(cookieInfo) }
    }
}
