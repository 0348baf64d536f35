// Stand-in for Google Play services' Task: completed once by its source; success listeners run on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public boolean isComplete() { return complete; }

    public boolean isSuccessful() { return complete && exception == null; }

    /**
     * Returns null before completion or after a failure in this stub, whereas Play services throws
     * IllegalStateException or RuntimeExecutionException.
     */
    public TResult getResult() { return result; }

    public Exception getException() { return exception; }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (complete) {
            if (exception == null) handler.post(() -> listener.onSuccess(result));
        } else {
            successListeners.add(listener);
        }
        return this;
    }

    /** Completes the task (stand-in's TaskCompletionSource role). */
    public void complete(TResult result, Exception exception) {
        if (complete) return;
        this.complete = true;
        this.result = result;
        this.exception = exception;
        if (exception == null) {
            for (OnSuccessListener<? super TResult> l : successListeners) handler.post(() -> l.onSuccess(result));
        }
        successListeners.clear();
    }
}
