/*
 * Deletes the core JS file at the checker's path and returns whether deletion succeeded.
 */
package app.core2

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.withContext
import java.io.File

class DeleteCoreJsFileAction(
    private val components: FileExistsChecker,
) {
    suspend fun deleteCoreJsFile(): Boolean {
        val fileName = withContext(components.ioDispatcher) {
            components.coreFilePath
        }
        val coreFile = File(fileName)
        // Yields false if the file is absent; a SecurityException is logged and also returns false
        // instead of propagating.
        return try {
            coreFile.delete()
        } catch (e: SecurityException) {
            DraraTixLog.e("Failed to delete core JS file", e)
            false
        }
    }
}
