/*
 * Packages an owner and an input so a Runnable can later pass both to one of two static methods on
 * l_2.a_2: kind 0 chooses e and any other kind chooses d. All three values are fixed at
 * construction, so running it twice repeats the same call.
 */
package app.callbacks2;

import io.oblatec.internal.r0.l_2;

public final class ListenerTask implements Runnable {
    public final int kind;
    public final l_2.a_2 owner;
    public final io.oblatec.internal.e.e_2 input;

    public ListenerTask(l_2.a_2 owner, io.oblatec.internal.e.e_2 input, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.input = input;
    }
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                l_2.a_2.e(this.owner, this.input);
                break;
            default:
                l_2.a_2.d(this.owner, this.input);
                break;
        }
    }
}
