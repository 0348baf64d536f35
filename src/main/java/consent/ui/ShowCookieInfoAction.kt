/*
 * Turns the host's showCookieInfo into a function object that takes a CookieInfo list.
 */
package consent.ui

import app.consent.model.CookieInfo

internal class ShowCookieInfoAction(
  private val host: ConsentDialogFragment
) : (List<CookieInfo>) -> Unit {
  override fun invoke(cookieInfoList: List<CookieInfo>) =
    host.showCookieInfo(cookieInfoList)
}
