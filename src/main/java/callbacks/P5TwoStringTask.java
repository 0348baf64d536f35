/*
 * Runnable that carries a target and two Strings and passes them, in the same order, to one of
 * five static calls chosen by mode. Modes 0 to 3 map to a, d, c and e in that order; every other
 * value, negatives included, goes to b.
 */
package callbacks;

import com.inmobi.media.p5;

public final class P5TwoStringTask implements Runnable {
    public final p5 target;
    public final String arg;
    public final String arg2;
    public final int mode;

    public P5TwoStringTask(p5 runTarget, String runArg, String runArg2, int arity) {
        this.mode = arity;
        this.target = runTarget;
        this.arg = runArg;
        this.arg2 = runArg2;
    }

    @Override
    public final void run() {
        
        switch (mode) {
            case 0:
                p5.a(target, arg, arg2);
                return;
            case 1:
                p5.d(target, arg, arg2);
                return;
            case 2:
                p5.c(target, arg, arg2);
                return;
            case 3:
                p5.e(target, arg, arg2);
                return;
            default:
                p5.b(target, arg, arg2);
                return;
        }
    }
}
