// Stand-in for the Fyber Marketplace SDK video content controller (no settings read).
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
}
