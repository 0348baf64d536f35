/*
 * A Kotlin callback that keeps an auction id and type from construction and, when invoked with a
 * Long, reports all three together to AdmobDataSharing.logAuctionSuccess, returning Unit.
 */
package in.mellavo.admon.adSources.admob;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RecordAuctionEventFunction implements Function1 {
    public final String auctionId;
    public final String auctionType;

    public RecordAuctionEventFunction(String str, String str2) {
        this.auctionId = str;
        this.auctionType = str2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        AdmobDataSharing.Companion.logAuctionSuccess(this.auctionId, this.auctionType, (Long) obj);
        return Unit.INSTANCE;
    }
}
