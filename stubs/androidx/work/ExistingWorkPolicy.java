// Stand-in for WorkManager's ExistingWorkPolicy (AAR only).
package androidx.work;

public enum ExistingWorkPolicy {
    REPLACE, KEEP
}
