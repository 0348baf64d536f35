/*
 * Each call builds a new TaskManager from the module's context and a main-looper Handler.
 */
package app.audio

import android.os.Handler
import android.os.Looper

internal class AudioHandlerProvider(private val owner: AudioModule) : Function0<TaskManager> {
    override fun invoke(): TaskManager = TaskManager(owner, owner.context, Handler(Looper.getMainLooper()))
}
