// Stand-in for WorkManager (AAR only): runs each enqueued worker on one background thread after its initial
// delay, retries with the request's backoff, and reports each request's state through LiveData.
package androidx.work;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WorkManager {
    private static WorkManager instance;

    private final Context appContext;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "WorkManager-standin");
        t.setDaemon(true);
        return t;
    });
    private final Map<UUID, LiveData<WorkInfo>> infos = new HashMap<>();
    private final Map<UUID, ScheduledFuture<?>> pending = new HashMap<>();
    private final Map<String, UUID> uniqueNames = new HashMap<>();

    private WorkManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new WorkManager(app != null ? app : context);
        }
        return instance;
    }

    public synchronized void enqueue(WorkRequest request) {
        infos.put(request.id, new LiveData<>());
        schedule(request, 0, request.initialDelayMillis);
    }

    public synchronized void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        UUID existing = uniqueNames.get(uniqueWorkName);
        if (existing != null && pending.containsKey(existing)) {
            if (policy == ExistingWorkPolicy.KEEP) {
                return;
            }
            cancel(existing);
        }
        uniqueNames.put(uniqueWorkName, request.id);
        enqueue(request);
    }

    public synchronized void cancelUniqueWork(String uniqueWorkName) {
        UUID id = uniqueNames.remove(uniqueWorkName);
        if (id != null) {
            cancel(id);
        }
    }

    public synchronized LiveData<WorkInfo> getWorkInfoByIdLiveData(UUID id) {
        LiveData<WorkInfo> data = infos.get(id);
        if (data == null) {
            data = new LiveData<>();
            infos.put(id, data);
        }
        return data;
    }

    private void cancel(UUID id) {
        ScheduledFuture<?> future = pending.remove(id);
        if (future != null) {
            future.cancel(false);
        }
        // Posts CANCELLED even for work that already finished, which WorkManager leaves in its
        // final state.
        report(id, WorkInfo.State.CANCELLED, Data.EMPTY);
    }

    private void schedule(WorkRequest request, int attempt, long delayMillis) {
        report(request.id, WorkInfo.State.ENQUEUED, Data.EMPTY);
        pending.put(request.id, executor.schedule(() -> run(request, attempt), delayMillis, TimeUnit.MILLISECONDS));
    }

    private void run(WorkRequest request, int attempt) {
        report(request.id, WorkInfo.State.RUNNING, Data.EMPTY);
        ListenableWorker.Result result;
        try {
            ListenableWorker worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(appContext, new WorkerParameters(request.id, request.inputData, attempt));
            result = worker.runWork();
        } catch (Throwable t) {
            Log.e("WorkManager", "worker " + request.workerClass.getName() + " threw", t);
            result = ListenableWorker.Result.failure();
        }
        synchronized (this) {
            // A cancelled worker still ran to its end here; WorkManager stops it and calls
            // onStopped.
            if (!pending.containsKey(request.id)) {
                return; // cancelled while running
            }
            if (result instanceof ListenableWorker.Result.Retry) {
                // Uncapped, where WorkManager stops at 5 hours; with 30000 ms exponential,
                // attempts 0, 1 and 2 wait 30, 60 and 120 s.
                long backoff = request.backoffPolicy == BackoffPolicy.LINEAR
                        ? request.backoffDelayMillis * (attempt + 1)
                        : request.backoffDelayMillis << Math.min(attempt, 20);
                schedule(request, attempt + 1, backoff);
                return;
            }
            pending.remove(request.id);
        }
        WorkInfo.State state = result instanceof ListenableWorker.Result.Success ? WorkInfo.State.SUCCEEDED : WorkInfo.State.FAILED;
        report(request.id, state, result.getOutputData());
    }

    private void report(UUID id, WorkInfo.State state, Data outputData) {
        getWorkInfoByIdLiveData(id).postValue(new WorkInfo(id, state, outputData));
    }
}
