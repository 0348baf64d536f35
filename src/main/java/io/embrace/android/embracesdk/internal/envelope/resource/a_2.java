/*
 * Runnable over DeviceImpl whose opcode picks a static method to run: opcode 0 runs DeviceImpl.a
 * and any other value runs DeviceImpl.b.
 */
package io.embrace.android.embracesdk.internal.envelope.resource;

public final class a_2 implements Runnable {

    public final DeviceImpl c;
    public final int b;

    public a_2(DeviceImpl deviceImpl, int opcode) {
        this.b = opcode;
        this.c = deviceImpl;
    }

    @Override
    public final void run() {
        int opcode = this.b;
        DeviceImpl deviceImpl = this.c;
        switch (opcode) {
            case 0:
                DeviceImpl.a(deviceImpl);
                return;
            default:
                DeviceImpl.b(deviceImpl);
                return;
        }
    }
}
