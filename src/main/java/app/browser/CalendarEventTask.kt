/*
 * Asks the attached view, if there is one, to create a calendar event.
 */
package app.browser

internal fun CalendarEventTask(presenter: BrowserPresenter, eventData: String) {
    presenter.view?.createCalendarEvent(eventData)
}
