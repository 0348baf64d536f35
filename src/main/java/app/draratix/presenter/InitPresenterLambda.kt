/*
 * Initializes the controller's delegate by calling its initialize method.
 */
package app.draratix.presenter

internal class InitPresenterLambda(private val activity: BaseViewController) {
    operator fun invoke() {
        activity.delegate.initialize()
    }
}
