/*
 * Runnable that carries a count and a delay to one of three static methods when run, with kind
 * picking the receiver. The first constructor fixes kind to 1 and the target to an l_2.a_2.
 */
package app.callbacks2;

import com.inmobi.media.R5;
import com.inmobi.media.c6_2;

import io.oblatec.internal.r0.l_2;

public final class DelayedTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int count;
    public final long delay;

    public DelayedTask(int count, long delay, l_2.a_2 owner) {
        this.kind = 1;
        target = owner;
        this.count = count;
        this.delay = delay;
    }

    /**
     * Parameter order differs from field order: target, count, kind, delay.
     */
    public DelayedTask(Object target, int count, int kind, long delay) {
        this.kind = kind;
        this.target = target;
        this.delay = delay;
        this.count = count;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                l_2.a_2.j(count, delay, (l_2.a_2) target);
                return;
            case 1:
                l_2.a_2.a(count, delay, (l_2.a_2) target);
                return;
            default:
                // The argument order is swapped here: delay comes before count, unlike the two
                // l_2.a_2 calls.
                c6_2.b((R5) target, delay, count);
                return;
        }
    }
}
