/*
 * Stores the given core script text in the cached core script file, first resolving the path and
 * then writing, both on the owner's IO dispatcher.
 */
package app.core2

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class WriteCoreJsLambda(val owner: FileExistsChecker, val coreJs : String) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        DraraTixLog.d("writetoCoreJSFile")
        // Resolving the path also creates the draraTix_js directory on first use.
        val coreJSFilePath = withContext(owner.ioDispatcher, CoreJsPathLambda(owner))
        // Runs only after the path call returns, so the directory already exists when the file is
        // written.
        withContext(owner.ioDispatcher) { TextFileWriter(coreJSFilePath, coreJs).write() }
    }

}
