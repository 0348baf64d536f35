/*
 * Builds a new CcpaService over the container's storage instance value and its logger.
 */
package app.injection

import consent.ccpa.CcpaService

internal class ReporterFactory(
    private val container: ServiceContainer
) : () -> CcpaService {

    override fun invoke(): CcpaService {
        return CcpaService(
            container.storageInstance.value,
            container.logger
        )
    }
}
