/*
 * Wraps a call to h1_2.b or h1_2.a, each given the target and the stored Function0, as a Runnable;
 * kind 0 picks b and any other kind picks a.
 */
package app.dispatch2;

import com.ogury.ad.internal.h1_2;

import kotlin.jvm.functions.Function0;

public final class RunnableDispatcher implements Runnable {
    public final int kind;
    public final Function0 action;
    public final h1_2 target;

    /**
     * Parameter order differs from field order: target, then action, then kind.
     */
    public RunnableDispatcher(h1_2 target, Function0 action, int kind) {
        this.kind = kind;
        this.target = target;
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                h1_2.b(this.target, this.action);
                return;
            default:
                h1_2.a(this.target, this.action);
                return;
        }
    }
}
