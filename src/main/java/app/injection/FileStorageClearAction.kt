/*
 * Serves as a suspend handler for a ConsentUpdate: it removes everything from the container's file
 * storage and ignores the update's contents.
 */
package app.injection

import threading.ConsentUpdate

class FileStorageClearAction(
    private val container: ServiceContainer
) : suspend (ConsentUpdate) -> Unit {
    override suspend fun invoke(consentUpdate: ConsentUpdate) {
        container.fileStorage.value.rmAll()
    }
}
