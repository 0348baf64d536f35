/*
 * A Kotlin one-argument callback that casts its argument to String and passes it to one of two
 * AdmobDataSharing failure loggers, chosen once by the int given at construction; it always
 * returns Unit.
 */
package in.mellavo.admon.adSources.admob;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AdmobEventFunction implements Function1 {
    // 0: auction event, otherwise impression event
    public final int eventKind;

    public AdmobEventFunction(int i) {
        this.eventKind = i;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Only 0 selects the auction logger; any other value, such as 1 or -3, falls to the
        // impression logger.
        switch (this.eventKind) {
            case 0:
                AdmobDataSharing.Companion.logAuctionFailure((String) obj);
                return Unit.INSTANCE;
            default:
                AdmobDataSharing.Companion.logImpressionFailure((String) obj);
                return Unit.INSTANCE;
        }
    }
}
