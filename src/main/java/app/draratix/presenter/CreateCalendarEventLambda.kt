/*
 * Hands the stored event data string to the view model presenter's createCalendarEvent.
 */
package app.draratix.presenter

internal class CreateCalendarEventLambda(
    private val activity: BaseViewController,
    private val eventData: String
) {

    operator fun invoke() {
        activity.viewModelPresenter.createCalendarEvent(eventData)
    }
}
