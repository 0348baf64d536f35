/*
 * Runnable that passes a stored target and a String to one of three static calls by mode: 0 goes
 * to a, 1 to b, and every other value to c.
 */
package callbacks;

import com.inmobi.media.p5;

public final class P5StringTask implements Runnable {
    public final p5 target;
    public final String arg;
    public final int mode;

    public P5StringTask(p5 runTarget, String runArg, int arity) {
        this.mode = arity;
        this.target = runTarget;
        this.arg = runArg;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                p5.a(target, arg);
                return;
            case 1:
                p5.b(target, arg);
                return;
            default:
                p5.c(target, arg);
                return;
        }
    }
}
