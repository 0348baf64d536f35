// Stand-in for WorkManager's WorkRequest (AAR only): which worker to run, with what input, after what delay.
package androidx.work;

import java.util.UUID;

public abstract class WorkRequest {
    final UUID id = UUID.randomUUID();
    final Class<? extends ListenableWorker> workerClass;
    final Data inputData;
    final long initialDelayMillis;
    final BackoffPolicy backoffPolicy;
    final long backoffDelayMillis;

    WorkRequest(Class<? extends ListenableWorker> workerClass, Data inputData, long initialDelayMillis,
                BackoffPolicy backoffPolicy, long backoffDelayMillis) {
        this.workerClass = workerClass;
        this.inputData = inputData;
        this.initialDelayMillis = initialDelayMillis;
        this.backoffPolicy = backoffPolicy;
        this.backoffDelayMillis = backoffDelayMillis;
    }

    public UUID getId() {
        return id;
    }
}
