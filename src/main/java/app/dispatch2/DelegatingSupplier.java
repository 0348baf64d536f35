/*
 * Defers a call to one of nineteen static d8_2 methods on a fixed target, chosen by kind, so the
 * call can be passed around as a Function0 and run later with no arguments. Kinds 0 to 17 each map
 * to one method. The method letters do not follow kind order, so check this table before changing
 * a kind.
 */
package app.dispatch2;

import com.ogury.ad.internal.d8_2;

import kotlin.jvm.functions.Function0;

public final class DelegatingSupplier implements Function0 {
    public final int kind;
    public final d8_2 target;

    public DelegatingSupplier(d8_2 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        d8_2 target = this.target;
        switch (kind) {
            case 0:
                return d8_2.g(target);
            case 1:
                return d8_2.a(target);
            case 2:
                return d8_2.h(target);
            case 3:
                return d8_2.l(target);
            case 4:
                return d8_2.j(target);
            case 5:
                return d8_2.i(target);
            case 6:
                return d8_2.n(target);
            case 7:
                return d8_2.c(target);
            case 8:
                return d8_2.o(target);
            case 9:
                return d8_2.s(target);
            case 10:
                return d8_2.d(target);
            case 11:
                return d8_2.r(target);
            case 12:
                return d8_2.e(target);
            case 13:
                return d8_2.b(target);
            case 14:
                return d8_2.k(target);
            case 15:
                return d8_2.f(target);
            case 16:
                return d8_2.m(target);
            case 17:
                return d8_2.q(target);
            // Kind 18, and every value outside 0 to 17 including negatives, ends up here.
            default:
                return d8_2.p(target);
        }
    }
}
