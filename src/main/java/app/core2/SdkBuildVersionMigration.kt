/*
 * When the stored sdk_build_version differs from 451, the cached core JS is deleted and 451 is
 * stored, so later runs skip the reset.
 */
package app.core2

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.withContext

class SdkBuildVersionMigration(
    private val components: FileExistsChecker,
) {
    suspend fun migrate() {
       val sharedPrefs = components.context.getSharedPreferences(
           "draratix_prefs_internal",
           Context.MODE_PRIVATE
       )
        // A missing key reads as 0, so a first run or any other stored build triggers the reset;
        // with 451 stored, nothing happens.
        val currentBuildVersion = sharedPrefs.getInt("sdk_build_version", 0)
        val isMostRecentConfig = currentBuildVersion == 451
        // A different stored build drops the cached core JS before recording the new build.
        if (!isMostRecentConfig) {
            withContext(components.ioDispatcher) {
                DeleteCoreJsFileAction(components).deleteCoreJsFile()
            }
            sharedPrefs.edit {
                putInt("sdk_build_version", 451)
            }
        }
    }
}
