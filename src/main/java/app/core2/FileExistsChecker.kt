/*
 * Reports whether the app's external files directory exists. The path is resolved on ioDispatcher
 * and remembered in cachedPath; when getExternalFilesDir returns null it throws
 * IllegalStateException instead of returning false.
 */
package app.core2

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

internal class FileExistsChecker(
    internal val context: Context,
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ExistenceChecker {
    private var cachedPath: String? = null

    override suspend fun checkFileExists(): Boolean {
        val path = withContext(ioDispatcher) {
            (context.getExternalFilesDir(null)?.absolutePath
                    ?: throw IllegalStateException("FilePath cannot be null")).also { cachedPath = it }
        }
        return File(path).exists()
    }
}
