/*
 * Runnable that forwards a stored target, a boolean flag and a String to one of two static calls;
 * mode 0 chooses a and any other mode chooses b.
 */
package callbacks;

import com.inmobi.media.p5;

public final class P5FlagTask implements Runnable {
    public final p5 target;
    public final boolean arg;
    public final String arg2;
    public final int mode;

    public P5FlagTask(p5 runTarget, boolean runArg, String runArg2, int arity) {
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
                break;
            default:
                p5.b(target, arg, arg2);
                break;
        }
    }
}
