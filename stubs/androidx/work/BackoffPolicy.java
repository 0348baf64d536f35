// Stand-in for WorkManager's BackoffPolicy (AAR only).
package androidx.work;

public enum BackoffPolicy {
    EXPONENTIAL, LINEAR
}
