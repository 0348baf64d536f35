/*
 * Packs the arguments for one of two static j_2.a overloads so the call can be run later as a
 * no-argument Function0. The constructor used fixes kind: the one taking an n6_2 sets 0, and the
 * one taking a String payload sets 1. invoke then picks the overload from kind and casts payload
 * back to match.
 */
package app.dispatch2;

import com.ogury.ad.common.OguryMediation;
import com.ogury.ad.internal.d_2;
import com.ogury.ad.internal.j_2;
import com.ogury.ad.internal.n6_2;
import com.ogury.ad.internal.o_2;

import kotlin.jvm.functions.Function0;

public final class DeferredCall implements Function0 {
    public final int kind;
    public final j_2 owner;
    public final o_2 options;
    public final d_2 handler;
    // Holds an n6_2 for kind 0 and a String otherwise.
    public final Object payload;
    public final String name;
    public final OguryMediation mediation;
    public final boolean flag;
    public final int number;

    public DeferredCall(j_2 owner, o_2 options, d_2 handler, n6_2 payload, String name, OguryMediation mediation, boolean flag, int number) {
        this.kind = 0;

        this.owner = owner;
        this.options = options;
        this.handler = handler;
        this.payload = payload;
        this.name = name;
        this.mediation = mediation;
        this.flag = flag;
        this.number = number;
    }

    /**
     * Takes name, mediation and flag before the String payload, unlike the kind 0 constructor,
     * where payload comes before name.
     */
    public DeferredCall(j_2 owner, o_2 options, d_2 handler, String name, OguryMediation mediation, boolean flag, String payload, int number) {
        this.kind = 1;
        this.owner = owner;
        this.options = options;
        this.handler = handler;
        this.name = name;
        this.mediation = mediation;
        this.flag = flag;
        this.payload = payload;
        this.number = number;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 0 takes the String overload; since only the two constructors set
        // kind, only 0 and 1 occur.
        return this.kind != 0 ? j_2.a(this.owner, this.options, this.handler, this.name, this.mediation, this.flag, (String) this.payload, this.number) : j_2.a(this.owner, this.options, this.handler, (n6_2) this.payload, this.name, this.mediation, this.flag, this.number);
    }
}
