/*
 * A Runnable over ThermalStateDataSource that runs one of two static methods of that class, a or
 * d, chosen by the opcode given at construction.
 */
package io.embrace.android.embracesdk.internal.capture.thermalstate;

public final class a_2 implements Runnable {

    public final int b;
    public final ThermalStateDataSource c;

    public a_2(ThermalStateDataSource thermalStateDataSource, int opcode) {
        this.b = opcode;
        this.c = thermalStateDataSource;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int opcode = this.b;
        ThermalStateDataSource thermalStateDataSource = this.c;
        // Opcode 0 runs a. Every other value, for example 1, runs d.
        switch (opcode) {
            case 0:
                ThermalStateDataSource.a(thermalStateDataSource);
                return;
            default:
                ThermalStateDataSource.d(thermalStateDataSource);
                return;
        }
    }
}
