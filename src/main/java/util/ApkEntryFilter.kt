package util

import java.io.File
import java.util.zip.ZipEntry

/** Keeps the APK files of a split-APK archive. */
object ApkEntryFilter {
    val FILTER: (Pair<ZipEntry, File>) -> Boolean = { (entry, _) -> !entry.isDirectory && entry.name.endsWith(".apk") }
}
