/*
 * Captures a listener, an int and a long, and on invoke forwards them, with the receiver cast to
 * b_2, to io.oblatec.internal.c.a_2.a. The constructor used sets kind, which fixes the argument
 * order and so selects the overload.
 */
package app.callbacks3;

import io.oblatec.internal.c.b_2;

public final class ValueCallback2 implements io.oblatec.internal.q0.o_2.a_2 {

    // Picks the argument order used when forwarding the call.
    public final int kind;
    public final b_2.a_2 listener;
    public final int index;
    public final long timestamp;

    /**
     * Sets kind 0, which forwards in the order listener, index, timestamp, target.
     */
    public ValueCallback2(b_2.a_2 listener, int index, long timestamp) {
        this.kind = 0;
        this.listener = listener;
        this.index = index;
        this.timestamp = timestamp;
    }

    @Override
    public final void invoke(Object receiver) {
        long time;
        int position;
        b_2 target;
        switch (this.kind) {
            case 0:
                time = this.timestamp;
                target = (b_2) receiver;
                io.oblatec.internal.c.a_2.a(this.listener, this.index, time, target);
                return;
            default:
                position = this.index;
                target = (b_2) receiver;
                io.oblatec.internal.c.a_2.a(this.listener, this.timestamp, position, target);
                return;
        }
    }

    /**
     * Taking the long before the int is what selects kind 1, which forwards the timestamp ahead of
     * the index and so reaches the other overload of a.
     */
    public ValueCallback2(b_2.a_2 listener, long timestamp, int index) {
        this.kind = 1;
        this.listener = listener;
        this.timestamp = timestamp;
        this.index = index;
    }
}
