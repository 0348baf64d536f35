/*
 * Reads a saved text file for an id and source name, trying "gid-source" in the admon directory
 * first, then "flutter-gid-source" under app_flutter. Read errors are logged and fall through to
 * the next step; an empty string means neither file was read.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.util.AndroidFileManager
import `in`.mellavo.admon.util.Logger

import java.io.File

internal object MigrationManger {
    fun readFile(gid:Int, source: String):String{
       // With no admon directory, both lookups are skipped and "" is returned.
       AndroidFileManager.getAdmonDirectory()?.let { root->
           val file = File(root, "$gid-$source")
           try {
               if (file.exists()) {
                   return file.readText()
               }
           } catch (e: Exception) {
               Logger.e(
                   "Feature:",
                   "HistoricalClient: MigrationManger readFile $gid-$source",
                   e
               )
           }

           //old flutter path
           val fileDir = AdmonMediationSettings.instance.activity!!.filesDir
           // The parent of filesDir is the app data root, so app_flutter sits beside files; the !!
           // above throws if no activity is set.
           val oldFlutterDir = File(fileDir.parent, "app_flutter")
           val oldFlutterFile = File(oldFlutterDir, "flutter-$gid-$source")

           try {
               if (oldFlutterFile.exists()) {
                   return oldFlutterFile.readText()
               }
           } catch (e: Exception) {
               Logger.e(
                   "Feature:",
                   "HistoricalClient: MigrationManger readFile flutter-$gid-$source",
                   e
               )
           }
       }
        return ""
    }

}
