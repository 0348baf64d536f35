// Stand-in for WorkManager's WorkerParameters (AAR only): what the stand-in WorkManager hands a worker it starts.
package androidx.work;

import java.util.UUID;

public final class WorkerParameters {
    private final UUID id;
    private final Data inputData;
    private final int runAttemptCount;

    WorkerParameters(UUID id, Data inputData, int runAttemptCount) {
        this.id = id;
        this.inputData = inputData;
        this.runAttemptCount = runAttemptCount;
    }

    public UUID getId() {
        return id;
    }

    public Data getInputData() {
        return inputData;
    }

    public int getRunAttemptCount() {
        return runAttemptCount;
    }
}
