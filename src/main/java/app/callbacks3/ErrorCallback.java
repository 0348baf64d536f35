/*
 * Holds a listener, an exception and a kind selector, and when invoke runs it passes the listener,
 * the exception and the receiver to one of four static methods on io.oblatec.internal.c.a_2. Kind
 * 0 maps to d, 1 to c and 2 to b, and any other value maps to a.
 */
package app.callbacks3;

import io.oblatec.internal.c.b_2;

public final class ErrorCallback implements io.oblatec.internal.q0.o_2.a_2 {

    // Picks which forwarding method receives the error.
    public final int kind;
    public final b_2.a_2 listener;
    public final Exception error;

    public ErrorCallback(b_2.a_2 listener, Exception error, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.error = error;
    }

    /**
     * The receiver is cast to b_2 before the call, so any other object throws ClassCastException.
     * Each branch passes the same three values in the same order; only the target method differs.
     */
    @Override
    public final void invoke(Object receiver) {
        b_2 target;
        Exception exception;
        switch (this.kind) {
            case 0:
                exception = this.error;
                target = (b_2) receiver;
                io.oblatec.internal.c.a_2.d(this.listener, exception, target);
                return;
            case 1:
                exception = this.error;
                target = (b_2) receiver;
                io.oblatec.internal.c.a_2.c(this.listener, exception, target);
                return;
            case 2:
                exception = this.error;
                target = (b_2) receiver;
                io.oblatec.internal.c.a_2.b(this.listener, exception, target);
                return;
            default:
                exception = this.error;
                target = (b_2) receiver;
                io.oblatec.internal.c.a_2.a(this.listener, exception, target);
                return;
        }
    }
}
