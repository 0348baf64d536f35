/*
 * Click listener whose onClick forwards the fragment and clicked view to one static
 * WebTrafficHeaderFragment method, chosen by actionId. The id 0 selects b, 1 selects d, and any
 * other value selects c.
 */
package header;

import android.view.View;

import com.draratix.android.sdk.header.WebTrafficHeaderFragment;

public final class HeaderClickListener implements View.OnClickListener
{
    public final int actionId;
    public final WebTrafficHeaderFragment fragment;

    public HeaderClickListener(WebTrafficHeaderFragment webTrafficheaderfragment, int i)
    {
        actionId = i;
        fragment = webTrafficheaderfragment;
    }

    @Override
    public final void onClick(View view)
    {
        switch(actionId)
        {
        case 0:
            WebTrafficHeaderFragment.b(fragment, view);
            return;

        case 1:
            WebTrafficHeaderFragment.d(fragment, view);
            return;

        // Ids outside 0 and 1 land here, so a mistyped id calls c instead of failing.
        default:
            WebTrafficHeaderFragment.c(fragment, view);
            return;
        }
    }
}
