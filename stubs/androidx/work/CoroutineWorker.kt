// Stand-in for WorkManager's CoroutineWorker (AAR only; Kotlin because doWork is a suspend function):
// the stand-in WorkManager's thread runs doWork to its end.
package androidx.work

import android.content.Context
import kotlinx.coroutines.runBlocking

abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {
    abstract suspend fun doWork(): Result

    final override fun runWork(): Result = runBlocking { doWork() }
}
