package util

import java.io.File
import java.util.zip.ZipEntry

/** Pairs an archive entry with the file it is extracted to, directly under [root]. */
class ApkEntryMapper(private val root: File) : (ZipEntry) -> Pair<ZipEntry, File> {
    override fun invoke(entry: ZipEntry): Pair<ZipEntry, File> = entry to File(root, File(entry.name).name)
}
