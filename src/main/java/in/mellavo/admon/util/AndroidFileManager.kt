/*
 * Keeps the SDK's text files in an Admon directory beside the app's files directory, creating it
 * on demand. Each read first pulls in a same-named file left under app_flutter with a flutter-
 * prefix. Reads and writes report failure only through the log and an empty result.
 */
package `in`.mellavo.admon.util

import `in`.mellavo.admon.AdmonMediationSettings

import java.io.File

object AndroidFileManager {

    // Moves a file left by the Flutter layer into the Admon directory
    private fun transferFileIfExists(source: String) {
        // Looks for app_flutter/flutter-<source> next to filesDir; the activity must be set, or
        // the !! throws.
        val flutterDir =
            File(AdmonMediationSettings.getInstance().activity!!.filesDir.parent, "app_flutter")
        val flutterFile = File(flutterDir, "flutter-$source")
        if (flutterFile.exists()) {
            val admonDir = getAdmonDirectory() ?: return
            val inAdmonDir = File(admonDir, source).exists()
            // An existing Admon copy wins, so the Flutter copy is deleted without being read.
            if (inAdmonDir) {
                flutterFile.delete()
            } else {
                try {
                    File(admonDir, source).writeText(flutterFile.readText())
                    flutterFile.delete()
                } catch (e: Exception) {
                    // A partly written target would count as moved on the next call
                    File(admonDir, source).delete()
                    Logger.e("Util:", "FileManager: Could not transfer file $source", e)
                }
            }
        }
    }

    /**
     * Returns <parent of filesDir>/Admon, creating it if needed, or null when mkdir fails, which
     * callers treat as nothing to read or write.
     */
    fun getAdmonDirectory(): File? {
        val admonDir =
            File(AdmonMediationSettings.getInstance().activity!!.filesDir.parent, "Admon")
        if (!admonDir.exists()) {
            if (admonDir.mkdir().not()) {
                return null
            }
        }
        return admonDir
    }

    fun readFile(source: String): String {
        transferFileIfExists(source)
        // An empty string comes back for a missing directory, a missing file and a read error
        // alike, so callers cannot tell these from an empty file.
        val admonDir = getAdmonDirectory() ?: return ""
        val sourceFile = File(admonDir, source)
        return if (sourceFile.exists()) {
            try {
                sourceFile.readText()
            } catch (e: Exception) {
                Logger.e("Util:", "FileManager: Could not read file $source", e)
                ""
            }
        } else ""
    }

    fun writeFile(destination: String, content: String) {
        val admonDir = getAdmonDirectory() ?: return
        val destinationFile = File(admonDir, destination)
        try {
            // Replaces any existing content; a failure is only logged, so the caller gets no
            // signal.
            destinationFile.writeText(content)
        } catch (e: Exception) {
            Logger.e("Util:", "FileManager: Could not write file $destination", e)
        }
    }
}
