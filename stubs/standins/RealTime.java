/*
 * Not an outside SDK: the one timer that the ad stand-ins share. A fill comes back from the network, and a shown
 * full-screen or audio ad plays, in real time (the game's code reads the wall clock), then the SDK's callback runs
 * on the main looper.
 */
package standins;

import android.os.Handler;
import android.os.Looper;

public final class RealTime {
    private RealTime() {}

    /** Runs r on the main looper once millis have passed in real time. */
    public static void later(long millis, Runnable r) {
        new Thread(() -> {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(r);
        }).start();
    }
}
