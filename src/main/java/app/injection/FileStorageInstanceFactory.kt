/*
 * Builds a Storage by creating a FileStorageFactory and asking it to construct file storage for
 * the supplied Context.
 */
package app.injection

import android.content.Context
import filestorage.FileStorageFactory
import app.filestorage.Storage

class FileStorageInstanceFactory(
    private val context: Context
) : () -> Storage {
    
    override fun invoke(): Storage = FileStorageFactory().buildFileStorage(context)
}
