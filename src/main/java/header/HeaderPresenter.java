/*
 * Connects one WebTrafficHeader config to a WebTrafficHeaderFragment. The constructor registers
 * itself as the fragment's presenter, then applies the starting styling from the config. Colors go
 * through ColorParser before reaching the fragment.
 */
package header;

import com.draratix.android.sdk.header.WebTrafficHeaderFragment;

import app.core.ColorParser;

public final class HeaderPresenter implements HeaderPresenterContract
{
    /**
     * Header configuration data
     */
    public final WebTrafficHeader config;
    /**
     * View responsible for rendering header views
     */
    public final WebTrafficHeaderFragment fragment;

    public final HeaderListener listener;

    public HeaderPresenter(WebTrafficHeader webtrafficheader, WebTrafficHeaderFragment webTrafficheaderfragment, boolean closeButtonVisible, HeaderListener headerListener)
    {
        // These getClass calls throw NullPointerException for a null argument before any field is
        // set or the fragment is touched.
        webtrafficheader.getClass();
        webTrafficheaderfragment.getClass();
        headerListener.getClass();
        config = webtrafficheader;
        fragment = webTrafficheaderfragment;
        listener = headerListener;
        // The fragment receives this presenter before any styling call.
        webTrafficheaderfragment.setPresenter(this);
        // When the flag is false, nothing is called for the close button, so it keeps whatever
        // state the fragment already has.
        if (closeButtonVisible) {
            webTrafficheaderfragment.showCloseButton(ColorParser.parseColor(webtrafficheader.getCloseButtonColor()));
        }
        webTrafficheaderfragment.setBackgroundColor(ColorParser.parseColor(webtrafficheader.getBackgroundColor()));
        webTrafficheaderfragment.setMinHeight(webtrafficheader.getMinHeaderHeight());
    }
}
