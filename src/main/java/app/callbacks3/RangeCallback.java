/*
 * Captures a listener, a start index and two times, and on invoke forwards them with the receiver
 * cast to b_2 to io.oblatec.internal.c.a_2. Kind 0 calls a; every other kind calls b.
 */
package app.callbacks3;

import io.oblatec.internal.c.b_2;

public final class RangeCallback implements io.oblatec.internal.q0.o_2.a_2 {

    // Picks which forwarding method is called.
    public final int kind;
    public final b_2.a_2 listener;
    public final int startIndex;
    public final long startTime;
    public final long endTime;

    public RangeCallback(b_2.a_2 listener, int startIndex, long startTime, long endTime, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.startIndex = startIndex;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Both branches pass the same five values in the same order; only the target method differs.
     */
    @Override
    public final void invoke(Object receiver) {
        long time;
        switch (this.kind) {
            case 0:
                time = this.endTime;
                io.oblatec.internal.c.a_2.a(this.listener, this.startIndex, this.startTime, time, (b_2) receiver);
                return;
            default:
                time = this.endTime;
                io.oblatec.internal.c.a_2.b(this.listener, this.startIndex, this.startTime, time, (b_2) receiver);
                return;
        }
    }
}
