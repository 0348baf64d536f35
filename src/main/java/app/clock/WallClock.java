/*
 * Gives epoch milliseconds from the system clock, which can jump when reset.
 */
package app.clock;

public class WallClock implements Clock {
    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
