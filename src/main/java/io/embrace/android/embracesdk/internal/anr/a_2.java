/*
 * Adapts EmbraceAnrService to Runnable: the constructor stores a service and an opcode, and run
 * passes that service to one of four static EmbraceAnrService methods chosen by the opcode.
 */
package io.embrace.android.embracesdk.internal.anr;

public final class a_2 implements Runnable {

    public final int b;
    public final EmbraceAnrService c;

    public a_2(EmbraceAnrService embraceAnrService, int opcode) {
        this.b = opcode;
        this.c = embraceAnrService;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int opcode = this.b;
        EmbraceAnrService embraceAnrService = this.c;
        // Opcode 0 goes to c, 1 to e and 2 to b. Any other value, negative ones included, falls to
        // a, so opcode 7 runs a.
        switch (opcode) {
            case 0:
                EmbraceAnrService.c(embraceAnrService);
                break;
            case 1:
                EmbraceAnrService.e(embraceAnrService);
                break;
            case 2:
                EmbraceAnrService.b(embraceAnrService);
                break;
            default:
                EmbraceAnrService.a(embraceAnrService);
                break;
        }
    }
}
