/*
 * Creates a new AndroidPreferenceStorage from the supplied Android Context each time it is
 * invoked, without using any container.
 */
package app.injection

import android.content.Context
import storage.AndroidPreferenceStorage

class ContextStorageFactory(
    private val context: Context
) : () -> AndroidPreferenceStorage {
    
    override fun invoke(): AndroidPreferenceStorage {
        return AndroidPreferenceStorage(context)
    }
}
