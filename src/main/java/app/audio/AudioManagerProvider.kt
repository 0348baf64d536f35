/*
 * Returns the system AudioManager for the context; the !! makes a missing service throw instead of
 * returning null.
 */
package app.audio

import android.content.Context
import android.media.AudioManager
import androidx.core.content.ContextCompat

internal class AudioManagerProvider(private val context: Context) : Function0<AudioManager> {
    override fun invoke(): AudioManager =
        ContextCompat.getSystemService(context, AudioManager::class.java)!!
}
