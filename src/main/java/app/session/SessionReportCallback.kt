package app.session

/**
 * Wrapper that enables passing the session reporter of [owner] as callback.
 *
 * @param owner [SessionOwner]
 */

internal class SessionReportCallback(
    private val owner: SessionOwner
) : (String) -> Unit {

    /**
     * Looks up the owner's session reporter on every call rather than capturing it once.
     */
    override fun invoke(rawSurface: String) {
        owner.sessionReporter.reportSession(rawSurface)
    }
}
