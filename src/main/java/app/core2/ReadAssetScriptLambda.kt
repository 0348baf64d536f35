/*
 * Returns the core script text. The cached file is preferred when the checker reports that it
 * exists. Otherwise, or when that file is not found on reading, the bundled asset is read instead.
 */
package app.core2

import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class ReadAssetScriptLambda(val loader: FileExistsChecker) : suspend CoroutineScope.() -> String? {
    override suspend fun invoke(p1: CoroutineScope): String? {
        val filename = "sdk_core.min.js"
        if (!loader.checkFileExists()) {
            // No cached copy, so the asset is read directly, with use closing the stream.
            return loader.context.assets.open(filename).bufferedReader().use { it.readText() }
        }
        var coreJs: String? = withContext(loader.ioDispatcher) {
            // Resolving the path may also create the cache directory as a side effect.
            val coreJSFilePath = withContext(loader.ioDispatcher, CoreJsPathLambda(loader))
            try {
                File(coreJSFilePath).bufferedReader().use { it.readText() }
            } catch (e: FileNotFoundException) {
                DraraTixLog.e("Error reading file for path $coreJSFilePath", e)
                null
            }
        }
        // Fall back to the bundled asset when the cached copy could not be read
        if (coreJs == null) {
            coreJs = loader.context.assets.open(filename).bufferedReader().use { it.readText() }
        }
        return coreJs
    }
}
