// Stand-in for WorkManager's NetworkType (AAR only).
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED, CONNECTED
}
