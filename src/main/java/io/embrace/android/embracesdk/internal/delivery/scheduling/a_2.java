/*
 * Binds a SchedulingServiceImpl and an opcode so a scheduler can later run the static c or b of
 * that class.
 */
package io.embrace.android.embracesdk.internal.delivery.scheduling;

public final class a_2 implements Runnable {

    public final int b;
    public final SchedulingServiceImpl c;

    public a_2(SchedulingServiceImpl schedulingServiceImpl, int opcode) {
        this.b = opcode;
        this.c = schedulingServiceImpl;
    }

    @Override
    public final void run() {
        int opcode = this.b;
        SchedulingServiceImpl schedulingServiceImpl = this.c;
        // Only opcode 0 reaches c. Every other value, such as 1 or -1, runs b.
        switch (opcode) {
            case 0:
                SchedulingServiceImpl.c(schedulingServiceImpl);
                return;
            default:
                SchedulingServiceImpl.b(schedulingServiceImpl);
                return;
        }
    }
}
