/*
 * Function1 whose invoke forwards its argument and the stored OguryBidTokenListener to one of two
 * OguryBidTokenProvider.a overloads, chosen by actionId. When actionId is 0, the argument is cast
 * to d9_2; for any other id it is cast to String.
 */
package bidding;

import com.ogury.ad.OguryBidTokenListener;
import com.ogury.ad.OguryBidTokenProvider;
import com.ogury.ad.internal.d9_2;

import kotlin.jvm.functions.Function1;

public final class BidTokenFunction implements Function1
{
    public final int actionId;
    public final OguryBidTokenListener listener;

    public BidTokenFunction(OguryBidTokenListener oguryBidTokenListener, int i)
    {
        actionId = i;
        listener = oguryBidTokenListener;
    }

    @Override
    public final Object invoke(Object obj)
    {
        // The cast must match the id, since an argument of the wrong type throws
        // ClassCastException.
        switch(actionId)
        {
        default:
            return OguryBidTokenProvider.a(listener, (String)obj);

        case 0:
            return OguryBidTokenProvider.a(listener, (d9_2)obj);
        }
    }
}
