/*
 * Callable wrapper that runs handleConsent on the given BannerController2 each time it is invoked.
 */
package app.consent3

class ConsentFunctionReference(private val receiver: BannerController2) : () -> Unit {
    override fun invoke() {
        this.receiver.handleConsent()
    }
}
