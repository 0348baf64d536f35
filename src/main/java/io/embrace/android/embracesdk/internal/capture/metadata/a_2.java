/*
 * A Callable over RnBundleIdTrackerImpl that returns whatever value its opcode selects, from the
 * static a or b of that class.
 */
package io.embrace.android.embracesdk.internal.capture.metadata;

import java.util.concurrent.Callable;

public final class a_2 implements Callable {

    public final int a;
    public final RnBundleIdTrackerImpl b;

    public a_2(RnBundleIdTrackerImpl rnBundleIdTrackerImpl, int opcode) {
        this.a = opcode;
        this.b = rnBundleIdTrackerImpl;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        int opcode = this.a;
        RnBundleIdTrackerImpl rnBundleIdTrackerImpl = this.b;
        // Opcode 0 returns a's result. Any other value returns b's result.
        switch (opcode) {
            case 0:
                return RnBundleIdTrackerImpl.a(rnBundleIdTrackerImpl);
            default:
                return RnBundleIdTrackerImpl.b(rnBundleIdTrackerImpl);
        }
    }
}
