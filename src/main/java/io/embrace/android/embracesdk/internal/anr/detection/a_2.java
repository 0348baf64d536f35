/*
 * Wraps a LivenessCheckScheduler as a Runnable whose stored opcode picks the call made when it
 * runs: checkHeartbeat on the scheduler, or the static a.
 */
package io.embrace.android.embracesdk.internal.anr.detection;

public final class a_2 implements Runnable {

    public final int b;
    public final LivenessCheckScheduler c;

    public a_2(LivenessCheckScheduler livenessCheckScheduler, int opcode) {
        this.b = opcode;
        this.c = livenessCheckScheduler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int opcode = this.b;
        LivenessCheckScheduler livenessCheckScheduler = this.c;
        // Only opcode 0 reaches checkHeartbeat. Every other value, such as 1 or -1, runs
        // LivenessCheckScheduler.a.
        switch (opcode) {
            case 0:
                livenessCheckScheduler.checkHeartbeat();
                break;
            default:
                LivenessCheckScheduler.a(livenessCheckScheduler);
                break;
        }
    }
}
