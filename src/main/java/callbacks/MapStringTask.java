/*
 * Runnable that pairs a Map with a String and sends them to a static call on one of two classes.
 * Mode 0 goes to D5 and every other mode goes to M6.
 */
package callbacks;

import com.inmobi.media.D5;
import com.inmobi.media.M6;

import java.util.Map;

public final class MapStringTask implements Runnable {
    public final Map target;
    public final String arg;
    public final int mode;

    public MapStringTask(Map runTarget, String runArg, int arity) {
        this.mode = arity;
        this.target = runTarget;
        this.arg = runArg;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                D5.a(target, arg);
                return;
            default:
                M6.a(target, arg);
                return;
        }
    }
}
