// Stand-in for WorkManager's WorkInfo (AAR only): the state and output of one request.
package androidx.work;

import java.util.UUID;

public final class WorkInfo {
    private final UUID id;
    private final State state;
    private final Data outputData;

    WorkInfo(UUID id, State state, Data outputData) {
        this.id = id;
        this.state = state;
        this.outputData = outputData;
    }

    public UUID getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    public Data getOutputData() {
        return outputData;
    }

    public enum State {
        ENQUEUED, RUNNING, SUCCEEDED, FAILED, BLOCKED, CANCELLED;

        public boolean isFinished() {
            return this == SUCCEEDED || this == FAILED || this == CANCELLED;
        }
    }
}
