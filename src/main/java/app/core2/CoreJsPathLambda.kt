/*
 * Resolves the path of the cached core script under the app's files directory, creating its folder
 * on the first call and storing the path on the owner so later calls return it directly.
 */
package app.core2

import java.io.File
import kotlinx.coroutines.CoroutineScope

class CoreJsPathLambda(val owner: FileExistsChecker) : suspend CoroutineScope.() -> String {
    override suspend fun invoke(p1: CoroutineScope): String {
        val path = owner.coreJSFilePath
        if (path == null) {
            // Lazily create the directory holding the cached core script
            val dirPath = owner.context.filesDir.absolutePath + "/draraTix_js"
            val dir = File(dirPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val corePath = dirPath + "/draraTix_sdk_core.js"
            // Once stored, later calls skip the directory check and reuse this path.
            owner.coreJSFilePath = corePath
            return corePath
        }
        return path
    }
}
